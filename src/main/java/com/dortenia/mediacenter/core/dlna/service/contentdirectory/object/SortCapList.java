package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object;

import java.util.Vector;

/**
 * The properties a ContentDirectory can sort by.
 */
public class SortCapList extends Vector<SortCap>
{
    private static final long serialVersionUID = 1L;

    public SortCap getSortCap(int n)
    {
        return get(n);
    }

    /**
     * The cap of this property name, e.g. "dc:title", or null.
     */
    public SortCap getSortCap(String type)
    {
        for (int n = 0; n < size(); n++)
        {
            SortCap cap = get(n);
            if (cap.getType().equals(type))
            {
                return cap;
            }
        }
        return null;
    }
}
