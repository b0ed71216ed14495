package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.sort;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.SortCap;

/**
 * Sort by date (dc:date).
 */
public class DCDateSortCap extends SortCap
{
    public DCDateSortCap()
    {
        super("dc:date");
    }
}
