package com.dortenia.mediacenter.core.dlna.service.contentdirectory.format;

import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.MediaMetaRetriever;

/**
 * Matroska videos.
 */
public class MKVFormat extends MediaFormat
{
    public MKVFormat(MediaMetaRetriever retriever)
    {
        super(retriever, MediaClassType.VIDEO, "video/x-matroska", "mkv");
    }
}
