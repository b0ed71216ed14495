/*
 * Reads media metadata through an Android MediaMetadataRetriever that is created and driven
 * entirely by reflection. extractMetadata points the retriever at a path the first time that path
 * is asked for, then looks up the requested key; the File overload passes the file's path through.
 * If the retriever could not be created, every lookup returns null instead of failing. Frame
 * capture and the audio and video metadata methods always throw UnsupportedOperationException, so
 * callers can only use the key-based lookups.
 */
package com.dortenia.mediacenter.core.dlna.service.contentdirectory.policy;

import com.dortenia.mediacenter.common.util.ReflectionUtils;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.MediaMetaRetriever;
import com.dortenia.mediacenter.core.xml.AttributeList;

import java.io.File;

public class AndroidMediaMetaRetriever extends MediaMetaRetriever
{
    /**
     * Path currently loaded into the retriever; it stays null until the first successful
     * extractMetadata call.
     */
    private String mPath;

    /**
     * Null when the reflective creation failed, and every method here checks for that.
     */
    private Object mMediaMetaRetriever;

    public AndroidMediaMetaRetriever()
    {
        try
        {
            // Created by reflection so the class loads without the Android media API
            mMediaMetaRetriever = Class.forName(
                "android.media.MediaMetadataRetriever").newInstance();
        }
        catch (Exception e)
        {
        }
    }

    public byte[] captureFrame(String path) {
        throw new UnsupportedOperationException("It doesn't support extractMetadata. ");
    };
    
    public AttributeList extractAudioMetadata(File file)
    {
        throw new UnsupportedOperationException("It doesn't support extractAudioMetadata. ");
    }

    public String extractMetadata(String path, int key)
    {
        // Without a retriever there is nothing to query, so the result is null rather than an
        // exception.
        if (mMediaMetaRetriever != null)
        {
            // Only reset the data source when the path changes
            if (mPath == null || !mPath.equals(path))
            {
                // The path is cached after the reflective calls succeed, so a repeated request for
                // the same path reuses the current data source.
                ReflectionUtils.invokeMethod(mMediaMetaRetriever,
                    "setMode", new Class[] { int.class }, new Object[] {
                        Integer.valueOf(0x1)});

                ReflectionUtils.invokeMethod(mMediaMetaRetriever,
                    "setDataSource", path);
                this.mPath = path;
            }
            return (String)ReflectionUtils.invokeMethod(mMediaMetaRetriever,
                "extractMetadata", new Class[] { int.class },
                new Object[] { Integer.valueOf(key)});
        }
        return null;
    }
    
    public AttributeList extractVideoMetadata(File file)
    {
        throw new UnsupportedOperationException("It doesn't support extractVideoMetadata. ");
    }

    /**
     * The release call is skipped when no data source was ever set.
     */
    public void release()
    {
        if (mMediaMetaRetriever != null && mPath != null)
        {
            ReflectionUtils.invokeMethod(mMediaMetaRetriever,
                "release");
        }
    }

    @Override
    public String extractMetadata(File file, int key)
    {
        return extractMetadata(file.getPath(), key);
    }
}
