package com.dortenia.mediacenter.common.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 模板替换工具：把 ${name} 形式的占位符替换为数据中的值
 * 
 */
public abstract class ReplaceStrUtil
{
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");
    
    /**
     * 替换模板中的占位符
     * 
     * @param template 模板文本，null原样返回
     * @param data 占位符名称到值的映射，可为null
     * @param removeUnknown true时没有值的占位符替换为空串，false时原样保留
     * @return 替换后的文本，例如 "${a}-${b}" 以 {a=1} 和false替换为 "1-${b}"
     */
    public static String replaceByPattern(String template, Map<String, Object> data,
            boolean removeUnknown)
    {
        if (template == null)
        {
            return null;
        }
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuffer result = new StringBuffer();
        while (matcher.find())
        {
            String name = matcher.group(1).trim();
            Object value = (data == null) ? null : data.get(name);
            String replacement;
            if (value != null)
            {
                replacement = String.valueOf(value);
            }
            else
            {
                replacement = removeUnknown ? "" : matcher.group();
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
