package com.dortenia.mediacenter.core.dlna.enumeration;

/**
 * Values of upnp:writeStatus.
 */
public enum WriteStatus
{
    WRITABLE("WRITABLE"),

    PROTECTED("PROTECTED"),

    NOT_WRITABLE("NOT_WRITABLE"),

    UNKNOWN("UNKNOWN"),

    MIXED("MIXED");

    private final String value;

    private WriteStatus(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * The status with this value, or UNKNOWN for null or any other text.
     */
    public static WriteStatus getWriteStatus(String value)
    {
        for (WriteStatus s : values())
        {
            if (s.value.equals(value))
            {
                return s;
            }
        }
        return UNKNOWN;
    }
}
