/*
 * Fills a named template with values: the text comes from a Configuration that caches it by name
 * after the first load, and its placeholders are then replaced from the data map.
 */
package com.dortenia.mediacenter.core.config;

import com.dortenia.mediacenter.common.util.ReplaceStrUtil;

import java.util.Map;

/**
 * 
 * <br>
 * Class Description:evaluate template with value
 * Package: com.dortenia.mediacenter.core.config<br>
 */
public class TemplateApplicator
{
    private static Configuration cfg = new Configuration();

    public static String applyTemplate(String template, Map<String, Object> data)
    {
        try
        {
            String tmp = cfg.loadConfig(template);
            return ReplaceStrUtil.replaceByPattern(tmp, data, false);
        }
        catch (Exception e)
        {
            // Any failure while loading or substituting is only printed to standard output and
            // turns into a null result, so callers must check for null.
            System.out.println(String.format("Cannot load template %s", template));
            return null;
        }
    }
}
