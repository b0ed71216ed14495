package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object;

import java.io.File;

/**
 * A media format the server shares: which files it takes, their UPnP class, and how their
 * metadata is read.
 */
public interface Format
{
    /**
     * Whether a file is of this format.
     */
    boolean isSupported(File file);

    /**
     * The file's metadata.
     */
    FormatObject createObject(File file);

    /**
     * The UPnP class of the format's items, e.g. "object.item.imageItem.photo".
     */
    String getMediaClass();
}
