package com.dortenia.mediacenter.core.dlna.model;

import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;

/**
 * A video of the media store.
 */
public class VideoEntity extends MediaEntity
{
    @Override
    public String getMediaClass()
    {
        return MediaClassType.VIDEO.getDefaultObjectClass();
    }

    @Override
    public MediaEntity createEntity()
    {
        return new VideoEntity();
    }
}
