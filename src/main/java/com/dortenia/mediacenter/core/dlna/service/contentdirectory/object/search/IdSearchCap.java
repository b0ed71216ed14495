package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.search;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.SearchCap;

/**
 * Search by the object's id (@id).
 */
public class IdSearchCap extends SearchCap
{
    public IdSearchCap()
    {
        super("@id");
    }

    @Override
    protected String getValue(ContentNode node)
    {
        return node.getID();
    }
}
