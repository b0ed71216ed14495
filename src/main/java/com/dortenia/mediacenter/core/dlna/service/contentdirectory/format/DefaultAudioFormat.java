package com.dortenia.mediacenter.core.dlna.service.contentdirectory.format;

import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.MediaMetaRetriever;

/**
 * Every sound file whose extension has an audio MIME type (mediaMime.xml).
 */
public class DefaultAudioFormat extends MediaFormat
{
    public DefaultAudioFormat(MediaMetaRetriever retriever)
    {
        super(retriever, MediaClassType.AUDIO, null);
    }
}
