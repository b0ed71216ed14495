package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.search;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.SearchCap;

/**
 * Search by the id of the object a reference item points to (@refID).
 */
public class RefIDSearchCap extends SearchCap
{
    public RefIDSearchCap()
    {
        super("@refID");
    }

    @Override
    protected String getValue(ContentNode node)
    {
        return (node.getAttribute("refID") == null) ? null : node.getAttribute("refID").getValue();
    }
}
