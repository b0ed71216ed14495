package com.dortenia.mediacenter.core.dlna.service.contentdirectory.format;

import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.MediaMetaRetriever;

/**
 * JPEG images named *.jpeg.
 */
public class JPEGFormat extends MediaFormat
{
    public JPEGFormat(MediaMetaRetriever retriever)
    {
        super(retriever, MediaClassType.IMAGE, "image/jpeg", "jpeg");
    }
}
