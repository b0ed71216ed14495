package com.dortenia.mediacenter.core.dlna.service.contentdirectory.format;

/**
 * File name helpers of the formats.
 */
public class Header
{
    /**
     * The extension of the name in lower case, e.g. "jpg" for "a.b.JPG"; "" for a name without
     * one or null.
     */
    public static String getSuffix(String name)
    {
        if (name == null)
        {
            return "";
        }
        int index = name.lastIndexOf('.');
        return (index < 0) ? "" : name.substring(index + 1).toLowerCase();
    }
}
