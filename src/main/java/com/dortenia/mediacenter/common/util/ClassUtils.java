package com.dortenia.mediacenter.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 类工具类
 * 
 */
public abstract class ClassUtils
{
    /**
     * Primitive type to its wrapper, e.g. int to Integer.
     */
    private static final Map<Class<?>, Class<?>> PRIMITIVE_WRAPPERS = new HashMap<Class<?>, Class<?>>();
    
    static
    {
        PRIMITIVE_WRAPPERS.put(boolean.class, Boolean.class);
        PRIMITIVE_WRAPPERS.put(byte.class, Byte.class);
        PRIMITIVE_WRAPPERS.put(char.class, Character.class);
        PRIMITIVE_WRAPPERS.put(double.class, Double.class);
        PRIMITIVE_WRAPPERS.put(float.class, Float.class);
        PRIMITIVE_WRAPPERS.put(int.class, Integer.class);
        PRIMITIVE_WRAPPERS.put(long.class, Long.class);
        PRIMITIVE_WRAPPERS.put(short.class, Short.class);
        PRIMITIVE_WRAPPERS.put(void.class, Void.class);
    }
    
    /**
     * The thread's context class loader, or the loader of this class when the thread has none.
     */
    public static ClassLoader getDefaultClassLoader()
    {
        ClassLoader cl = null;
        try
        {
            cl = Thread.currentThread().getContextClassLoader();
        }
        catch (SecurityException ex)
        {
            // no access to the thread's loader: fall back below
        }
        if (cl == null)
        {
            cl = ClassUtils.class.getClassLoader();
        }
        return cl;
    }
    
    /**
     * Whether a value of rhsType can be assigned to lhsType, counting boxing and unboxing, e.g.
     * Integer to int and int to Integer or Number.
     */
    public static boolean isAssignable(Class<?> lhsType, Class<?> rhsType)
    {
        Assert.notNull(lhsType, "Left-hand side type must not be null");
        Assert.notNull(rhsType, "Right-hand side type must not be null");
        if (lhsType.isAssignableFrom(rhsType))
        {
            return true;
        }
        if (lhsType.isPrimitive())
        {
            return lhsType.equals(getPrimitiveType(rhsType));
        }
        Class<?> wrapper = PRIMITIVE_WRAPPERS.get(rhsType);
        return wrapper != null && lhsType.isAssignableFrom(wrapper);
    }
    
    private static Class<?> getPrimitiveType(Class<?> wrapperType)
    {
        for (Map.Entry<Class<?>, Class<?>> entry : PRIMITIVE_WRAPPERS.entrySet())
        {
            if (entry.getValue().equals(wrapperType))
            {
                return entry.getKey();
            }
        }
        return null;
    }
}
