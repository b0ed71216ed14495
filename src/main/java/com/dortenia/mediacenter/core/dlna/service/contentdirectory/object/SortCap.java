package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object;

/**
 * A property Browse and Search can sort by. Values order as text without regard to case; an
 * object without the property comes first.
 */
public abstract class SortCap
{
    private final String type;

    protected SortCap(String type)
    {
        this.type = type;
    }

    /**
     * The property name, e.g. "dc:title".
     */
    public String getType()
    {
        return type;
    }

    /**
     * Ascending order of two objects by the property.
     */
    public int compare(ContentNode node1, ContentNode node2)
    {
        String value1 = node1.getPropertyValue(type);
        String value2 = node2.getPropertyValue(type);
        if (value1 == null || value2 == null)
        {
            return (value1 == null ? 0 : 1) - (value2 == null ? 0 : 1);
        }
        return value1.compareToIgnoreCase(value2);
    }
}
