package com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.BrowseResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

/**
 * Request for Browse: the object, BrowseMetadata or BrowseDirectChildren, the page (starting
 * index and count, 0 for all), the filter and the sort criteria.
 */
public class BrowseRequest extends BaseActionRequest
{
    public BrowseRequest(Action action)
    {
        super(action);
    }

    public BrowseRequest(Device device)
    {
        super(device, "Browse");
    }

    @Override
    protected BaseActionResponse createResponse()
    {
        return new BrowseResponse();
    }

    public String getObjectID()
    {
        return getArgumentValue("ObjectID");
    }

    public void setObjectID(String id)
    {
        setArgumentValue("ObjectID", id);
    }

    public String getBrowseFlag()
    {
        return getArgumentValue("BrowseFlag");
    }

    public void setBrowseFlag(String flag)
    {
        setArgumentValue("BrowseFlag", flag);
    }

    public int getStartingIndex()
    {
        return getArgumentIntegerValue("StartingIndex");
    }

    public void setStartingIndex(int index)
    {
        setArgumentValue("StartingIndex", index);
    }

    public int getRequestedCount()
    {
        return getArgumentIntegerValue("RequestedCount");
    }

    public void setRequestedCount(int count)
    {
        setArgumentValue("RequestedCount", count);
    }

    public String getFilter()
    {
        return getArgumentValue("Filter");
    }

    public void setFilter(String filter)
    {
        setArgumentValue("Filter", filter);
    }

    public String getSortCriteria()
    {
        return getArgumentValue("SortCriteria");
    }

    public void setSortCriteria(String sortCriteria)
    {
        setArgumentValue("SortCriteria", sortCriteria);
    }
}
