package com.dortenia.mediacenter.core.dlna.enumeration;

/**
 * Values of upnp:writeStatus.
 */
public enum WriteStatus
{
    WRITABLE,

    PROTECTED,

    NOT_WRITABLE,

    UNKNOWN,

    MIXED;

    public String getValue()
    {
        return name();
    }

    /**
     * The status with this value, or UNKNOWN for null or any other text.
     */
    public static WriteStatus getWriteStatus(String value)
    {
        for (WriteStatus s : values())
        {
            if (s.name().equals(value))
            {
                return s;
            }
        }
        return UNKNOWN;
    }
}
