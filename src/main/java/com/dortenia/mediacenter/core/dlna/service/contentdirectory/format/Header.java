package com.dortenia.mediacenter.core.dlna.service.contentdirectory.format;

import com.dortenia.mediacenter.core.util.MonitorFileUtil;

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
        String suffix = MonitorFileUtil.getSuffix(name);
        return (suffix == null) ? "" : suffix.toLowerCase();
    }
}
