package com.dortenia.mediacenter.core.dlna.model;

import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;

/**
 * An image of the media store.
 */
public class ImageEntity extends MediaEntity
{
    @Override
    public String getMediaClass()
    {
        return MediaClassType.IMAGE.getDefaultObjectClass();
    }

    @Override
    public MediaEntity createEntity()
    {
        return new ImageEntity();
    }
}
