package com.dortenia.mediacenter.core.dlna.model;

import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;

/**
 * A piece of music of the media store.
 */
public class AudioEntity extends MediaEntity
{
    @Override
    public String getMediaClass()
    {
        return MediaClassType.AUDIO.getDefaultObjectClass();
    }

    @Override
    public MediaEntity createEntity()
    {
        return new AudioEntity();
    }
}
