package com.dortenia.mediacenter.core.dlna.service.contentdirectory.format;

import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.MediaMetaRetriever;

/**
 * BMP images.
 */
public class BMPFormat extends MediaFormat
{
    public BMPFormat(MediaMetaRetriever retriever)
    {
        super(retriever, MediaClassType.IMAGE, "image/bmp", "bmp");
    }
}
