package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.sort;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.SortCap;

/**
 * Sort by title (dc:title).
 */
public class DCTitleSortCap extends SortCap
{
    public DCTitleSortCap()
    {
        super("dc:title");
    }
}
