package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object;

import java.util.Vector;

/**
 * The properties a ContentDirectory can search by.
 */
public class SearchCapList extends Vector<SearchCap>
{
    private static final long serialVersionUID = 1L;

    public SearchCap getSearchCap(int n)
    {
        return get(n);
    }

    /**
     * The cap of this property name, e.g. "dc:title", or null.
     */
    public SearchCap getSearchCap(String type)
    {
        for (int n = 0; n < size(); n++)
        {
            SearchCap cap = get(n);
            if (cap.getPropertyName().equals(type))
            {
                return cap;
            }
        }
        return null;
    }
}
