package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.search;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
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

    @Override
    protected String getValue(ContentNode node)
    {
        return node.getPropertyValue("upnp:album");
    }
}
