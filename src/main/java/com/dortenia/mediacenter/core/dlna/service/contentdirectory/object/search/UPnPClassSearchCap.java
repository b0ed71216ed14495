package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.search;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.SearchCap;

/**
 * Search by class (upnp:class).
 */
public class UPnPClassSearchCap extends SearchCap
{
    public UPnPClassSearchCap()
    {
        super("upnp:class");
    }
}
