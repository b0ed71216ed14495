package com.dortenia.mediacenter.core.dlna.service.contentdirectory.format;

import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.MediaMetaRetriever;

/**
 * GIF images.
 */
public class GIFFormat extends MediaFormat
{
    public GIFFormat(MediaMetaRetriever retriever)
    {
        super(retriever, MediaClassType.IMAGE, "image/gif", "gif");
    }
}
