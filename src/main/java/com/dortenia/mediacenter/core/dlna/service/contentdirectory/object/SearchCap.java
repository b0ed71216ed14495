package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object;

/**
 * A property Search can compare. Strings compare without regard to case; derivedfrom matches a
 * class and the classes below it; a relation on a property the object lacks is false, except
 * "exists false".
 */
public abstract class SearchCap
{
    private final String propertyName;

    protected SearchCap(String propertyName)
    {
        this.propertyName = propertyName;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    /**
     * The object's value of the property (by default its metadata element of that name), or null
     * when it has none.
     */
    protected String getValue(ContentNode node)
    {
        return node.getPropertyValue(propertyName);
    }

    public boolean compare(SearchCriteria criteria, ContentNode node)
    {
        String nodeValue = getValue(node);
        String operation = criteria.getOperation();
        String value = (criteria.getValue() == null) ? "" : criteria.getValue();

        if ("exists".equals(operation))
        {
            return "true".equalsIgnoreCase(value) == (nodeValue != null);
        }
        if (nodeValue == null || operation == null)
        {
            return false;
        }

        String left = nodeValue.toLowerCase();
        String right = value.toLowerCase();
        if ("=".equals(operation))
        {
            return left.equals(right);
        }
        if ("!=".equals(operation))
        {
            return !left.equals(right);
        }
        if ("contains".equals(operation))
        {
            return left.contains(right);
        }
        if ("doesNotContain".equals(operation))
        {
            return !left.contains(right);
        }
        if ("derivedfrom".equals(operation))
        {
            return left.equals(right) || left.startsWith(right + ".");
        }
        int order = left.compareTo(right);
        if ("<".equals(operation))
        {
            return order < 0;
        }
        if ("<=".equals(operation))
        {
            return order <= 0;
        }
        if (">".equals(operation))
        {
            return order > 0;
        }
        if (">=".equals(operation))
        {
            return order >= 0;
        }
        return false;
    }
}
