/*
 * Holds local media settings: three folder names for images, audio and video, plus upload and
 * download save paths. All five are read and replaced through getters and setters with no checks.
 * DownloadRequestHandler reads the download path from here and answers 404 while it is null.
 */
package com.dortenia.mediacenter.core.dlna;

public class LocalResourceConfiguration
{
    private String imageFolderName;
    private String audioFolderName;
    private String videoFolderName;
    private String uploadSavePath;
    /**
     * Stays null until setDownloadSavePath is called, since the constructor does not set it.
     */
    private String downloadSavePath;
    
    /**
     * Only the three folder names get defaults. Callers may later override any of them, even with
     * null.
     */
    public LocalResourceConfiguration()
    {
        imageFolderName = "Image";
        audioFolderName = "Audio";
        videoFolderName = "Video";
    }
    
    public String getAudioFolderName()
    {
        return audioFolderName;
    }
    
    public String getDownloadSavePath()
    {
        return downloadSavePath;
    }
    
    public String getImageFolderName()
    {
        return imageFolderName;
    }
    
    public String getUploadSavePath()
    {
        return uploadSavePath;
    }
    
    public String getVideoFolderName()
    {
        return videoFolderName;
    }
    
    public void setAudioFolderName(String audioFolderName)
    {
        this.audioFolderName = audioFolderName;
    }
    
    public void setDownloadSavePath(String downloadSavePath)
    {
        this.downloadSavePath = downloadSavePath;
    }
    
    public void setImageFolderName(String imageFolderName)
    {
        this.imageFolderName = imageFolderName;
    }
    
    public void setUploadSavePath(String uploadSavePath)
    {
        this.uploadSavePath = uploadSavePath;
    }
    
    public void setVideoFolderName(String videoFolderName)
    {
        this.videoFolderName = videoFolderName;
    }
}
