package com.dortenia.mediacenter.core.dlna.service.contentdirectory.format;

import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.MediaMetaRetriever;

/**
 * MPEG program stream videos.
 */
public class MPEGFormat extends MediaFormat
{
    public MPEGFormat(MediaMetaRetriever retriever)
    {
        super(retriever, MediaClassType.VIDEO, "video/mpeg", "mpg", "mpeg", "mpe");
    }
}
