package com.dortenia.mediacenter.core.dlna.service.contentdirectory;

import com.dortenia.mediacenter.core.xml.AttributeList;

import java.io.File;

/**
 * Reads the metadata of media files for the formats.
 */
public abstract class MediaMetaRetriever
{
    /**
     * Key of an image's resolution, "WxH".
     */
    public static final int KEY_RESOLUTION = 30;

    /**
     * Key of an audio file's duration in ms.
     */
    public static final int KEY_AUDIO_DURATION = 40;

    /**
     * Key of a video file's duration in ms.
     */
    public static final int KEY_VIDEO_DURATION = 50;

    /**
     * A frame of the video at the path, as an encoded image.
     */
    public abstract byte[] captureFrame(String path);

    /**
     * Duration, title, artist, album, display name, MIME type, composer and genre, named as the
     * media store names them.
     */
    public abstract AttributeList extractAudioMetadata(File file);

    /**
     * Duration, title, artist, album, display name and MIME type, named as the media store names
     * them.
     */
    public abstract AttributeList extractVideoMetadata(File file);

    /**
     * The value of a key, or null when it is unknown.
     */
    public abstract String extractMetadata(String path, int key);

    public abstract String extractMetadata(File file, int key);

    /**
     * Frees what the retriever holds.
     */
    public abstract void release();
}
