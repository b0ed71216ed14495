package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.search;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.SearchCap;

/**
 * Search by album (upnp:album).
 */
public class UPnPAlbumSearchCap extends SearchCap
{
    public UPnPAlbumSearchCap()
    {
        super("upnp:album");
    }
}
