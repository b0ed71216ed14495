package com.dortenia.mediacenter.dlna.dmd;

import com.dortenia.mediacenter.dlna.dmp.impl.DMPContextWrapper;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;

import java.io.File;

/**
 * The downloader role: it queues remote media for download into local folders.
 *
 * @see com.dortenia.mediacenter.dlna.dmt.DigitalMediaTransfer
 */
public abstract class DigitalMediaDownloader extends DMPContextWrapper {

    /**
     * Queues the item's resource into the folder, named by its title.
     *
     * @return whether it was queued
     */
    public abstract boolean download(MediaItem mediaItem, String destDirectoryPath);

    public abstract boolean download(MediaItem mediaItem, File destDirectory);

    /**
     * Queues the URL's content into the file.
     */
    public abstract boolean download(String resourceURL, File destFile);
}
