package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.search;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.SearchCap;

/**
 * Search by creator (dc:creator).
 */
public class DCCreatorSearchCap extends SearchCap
{
    public DCCreatorSearchCap()
    {
        super("dc:creator");
    }
}
