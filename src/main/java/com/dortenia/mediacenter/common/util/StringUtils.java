package com.dortenia.mediacenter.common.util;

/**
 * 字符串工具类
 * 
 */
public abstract class StringUtils
{
    /**
     * True for null and for an object whose text is empty or only blanks, e.g. "  ".
     */
    public static boolean isEmptyObj(Object obj)
    {
        return obj == null || obj.toString().trim().length() == 0;
    }
    
    /**
     * True when the string is not null and has at least one character; blanks count.
     */
    public static boolean hasLength(String str)
    {
        return str != null && str.length() > 0;
    }
    
    /**
     * True when the string has at least one character that is not whitespace.
     */
    public static boolean hasText(String str)
    {
        if (!hasLength(str))
        {
            return false;
        }
        for (int i = 0; i < str.length(); i++)
        {
            if (!Character.isWhitespace(str.charAt(i)))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 左补齐
     * 
     * @param str 原字符串，null按空串处理
     * @param pad 补齐用的字符串
     * @param length 补齐后的最小长度，已够长的字符串原样返回
     * @return 补齐后的字符串，例如 lpad("A", "0", 3) 为 "00A"
     */
    public static String lpad(String str, String pad, int length)
    {
        StringBuilder result = new StringBuilder(str == null ? "" : str);
        if (!hasLength(pad))
        {
            return result.toString();
        }
        while (result.length() < length)
        {
            result.insert(0, pad);
        }
        return result.toString();
    }
    
    /**
     * 字符串转整数
     * 
     * @param str 字符串，两端空白被忽略
     * @param defaultValue null或非数字时的返回值
     * @return 整数
     */
    public static int parseInt(String str, int defaultValue)
    {
        if (!hasText(str))
        {
            return defaultValue;
        }
        try
        {
            return Integer.parseInt(str.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }
    
    /**
     * 空值替换：value为null或空白时返回defaultValue，否则返回value
     */
    public static String transformNvl(String value, String defaultValue)
    {
        return isEmptyObj(value) ? defaultValue : value;
    }
}
