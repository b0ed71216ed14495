package com.dortenia.mediacenter.core.dlna.service.contentdirectory.format;

import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.MediaMetaRetriever;

/**
 * Every video file whose extension has a video MIME type (mediaMime.xml).
 */
public class DefaultVideoFormat extends MediaFormat
{
    public DefaultVideoFormat(MediaMetaRetriever retriever)
    {
        super(retriever, MediaClassType.VIDEO, null);
    }
}
