package com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.SearchResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

/**
 * Request for Search: the container searched, the criteria, the page (starting index and count,
 * 0 for all), the filter and the sort criteria.
 */
public class SearchRequest extends BaseActionRequest
{
    public SearchRequest(Action action)
    {
        super(action);
    }

    public SearchRequest(Device device)
    {
        super(device, "Search");
    }

    @Override
    protected BaseActionResponse createResponse()
    {
        return new SearchResponse();
    }

    public String getContainerID()
    {
        return getArgumentValue("ContainerID");
    }

    public void setContainerID(String id)
    {
        setArgumentValue("ContainerID", id);
    }

    public String getSearchCriteria()
    {
        return getArgumentValue("SearchCriteria");
    }

    public void setSearchCriteria(String searchCriteria)
    {
        setArgumentValue("SearchCriteria", searchCriteria);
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
