package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.search;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.SearchCap;

/**
 * Search by title (dc:title).
 */
public class TitleSearchCap extends SearchCap
{
    public TitleSearchCap()
    {
        super("dc:title");
    }
}
