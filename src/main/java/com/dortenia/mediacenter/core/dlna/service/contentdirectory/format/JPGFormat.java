package com.dortenia.mediacenter.core.dlna.service.contentdirectory.format;

import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.MediaMetaRetriever;

/**
 * JPEG images named *.jpg or *.jpe.
 */
public class JPGFormat extends MediaFormat
{
    public JPGFormat(MediaMetaRetriever retriever)
    {
        super(retriever, MediaClassType.IMAGE, "image/jpeg", "jpg", "jpe");
    }
}
