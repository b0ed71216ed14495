package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object;

/**
 * One relation of a Search's criteria, e.g. dc:title contains "sea", with the logical operator
 * that joins it to the next one and the result of matching it against an object.
 */
public class SearchCriteria
{
    private String property;

    private String operation;

    private String value;

    private String logic;

    private boolean result;

    public SearchCriteria()
    {
    }

    public SearchCriteria(SearchCriteria criteria)
    {
        this.property = criteria.property;
        this.operation = criteria.operation;
        this.value = criteria.value;
        this.logic = criteria.logic;
        this.result = criteria.result;
    }

    /**
     * The property compared, e.g. "dc:title" or "@id".
     */
    public String getProperty()
    {
        return property;
    }

    public void setProperty(String property)
    {
        this.property = property;
    }

    /**
     * The operator: =, !=, <, <=, >, >=, contains, doesNotContain, derivedfrom or exists.
     */
    public String getOperation()
    {
        return operation;
    }

    public void setOperation(String operation)
    {
        this.operation = operation;
    }

    /**
     * The value compared with, without its quotes; "true" or "false" for exists.
     */
    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * @param logic "and" or "or", the operator before the next relation
     */
    public void setLogic(String logic)
    {
        this.logic = logic;
    }

    public boolean isLogicalAND()
    {
        return "and".equalsIgnoreCase(logic);
    }

    public boolean getResult()
    {
        return result;
    }

    public void setResult(boolean result)
    {
        this.result = result;
    }
}
