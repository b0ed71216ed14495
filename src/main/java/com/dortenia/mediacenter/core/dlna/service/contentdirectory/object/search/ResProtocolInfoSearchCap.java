package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.search;

import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.SearchCap;

/**
 * Search by the protocolInfo of the resource (res@protocolInfo).
 */
public class ResProtocolInfoSearchCap extends SearchCap
{
    public ResProtocolInfoSearchCap()
    {
        super("res@protocolInfo");
    }

    @Override
    protected String getValue(ContentNode node)
    {
        return node.getPropertyAttribureValue("res", "protocolInfo");
    }
}
