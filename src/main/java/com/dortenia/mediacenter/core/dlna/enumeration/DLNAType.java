package com.dortenia.mediacenter.core.dlna.enumeration;

/**
 * The DLNA roles DLNAManagerService hands out; each type has at most one registered service.
 */
public enum DLNAType
{
    DigitalMediaController,

    DigitalMediaDownloader,

    DigitalMediaPlayer,

    DigitalMediaRenderer,

    DigitalMediaServer,

    DigitalMediaTransfer,

    DigitalMediaUploader
}
