package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.sort;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.SortCap;

/**
 * Sort by class (upnp:class).
 */
public class UPnPClassSortCap extends SortCap
{
    public UPnPClassSortCap()
    {
        super("upnp:class");
    }
}
