package com.dortenia.mediacenter.common.util;

import java.util.Collection;
import java.util.Map;

/**
 * 集合工具类
 * 
 */
public abstract class CollectionUtils
{
    /**
     * True for null and for a collection without elements.
     */
    public static boolean isEmpty(Collection<?> collection)
    {
        return collection == null || collection.isEmpty();
    }
    
    /**
     * True for null and for a map without entries.
     */
    public static boolean isEmpty(Map<?, ?> map)
    {
        return map == null || map.isEmpty();
    }
}
