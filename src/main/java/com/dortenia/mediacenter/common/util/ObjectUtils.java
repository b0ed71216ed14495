package com.dortenia.mediacenter.common.util;

/**
 * 对象数组工具类
 * 
 */
public abstract class ObjectUtils
{
    /**
     * True for null and for an array of length 0.
     */
    public static boolean isEmpty(Object[] array)
    {
        return array == null || array.length == 0;
    }
    
    /**
     * True when the array holds an element equal to the given one; null matches a null element.
     * A null array contains nothing.
     */
    public static boolean containsElement(Object[] array, Object element)
    {
        if (array == null)
        {
            return false;
        }
        for (Object arrayEle : array)
        {
            if (arrayEle == null ? element == null : arrayEle.equals(element))
            {
                return true;
            }
        }
        return false;
    }
}
