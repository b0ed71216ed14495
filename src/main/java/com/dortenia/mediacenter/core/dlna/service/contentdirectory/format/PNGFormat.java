package com.dortenia.mediacenter.core.dlna.service.contentdirectory.format;

import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.MediaMetaRetriever;

/**
 * PNG images.
 */
public class PNGFormat extends MediaFormat
{
    public PNGFormat(MediaMetaRetriever retriever)
    {
        super(retriever, MediaClassType.IMAGE, "image/png", "png");
    }
}
