package com.dortenia.mediacenter.common.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;

/**
 * 反射工具类
 * 
 * Every method throws unchecked exceptions only: a missing class, method or field, or a denied
 * access, gives IllegalStateException; an exception thrown by the invoked method is rethrown as it
 * is when unchecked, and wrapped in UndeclaredThrowableException when checked.
 */
public abstract class ReflectionUtils
{
    /**
     * Calls a public or declared method of the object (or of its superclasses). The method is
     * chosen by name and by the classes of the arguments, e.g. an Integer argument matches an int
     * parameter, and a null argument matches any parameter that is not primitive.
     */
    public static Object invokeMethod(Object target, String methodName, Object... args)
    {
        Assert.notNull(target, "Target object must not be null");
        Method method = findMethod(target.getClass(), methodName, args);
        return invoke(method, target, args);
    }
    
    /**
     * Calls the method with exactly the given parameter types.
     */
    public static Object invokeMethod(Object target, String methodName, Class<?>[] paramTypes,
            Object[] args)
    {
        Assert.notNull(target, "Target object must not be null");
        Method method = findMethod(target.getClass(), methodName, paramTypes);
        return invoke(method, target, args);
    }
    
    /**
     * Calls a static method of the named class, chosen as in invokeMethod(Object, String, Object...).
     */
    public static Object invokeStaticMethod(String className, String methodName, Object... args)
    {
        Method method = findMethod(forName(className), methodName, args);
        return invoke(method, null, args);
    }
    
    /**
     * Calls the static method of the named class with exactly the given parameter types.
     */
    public static Object invokeStaticMethod(String className, String methodName,
            Class<?>[] paramTypes, Object[] args)
    {
        Method method = findMethod(forName(className), methodName, paramTypes);
        return invoke(method, null, args);
    }
    
    /**
     * 取得类的静态属性值
     */
    public static Object getStaticFieldValue(String className, String fieldName)
    {
        Class<?> clazz = forName(className);
        for (Class<?> search = clazz; search != null; search = search.getSuperclass())
        {
            try
            {
                Field field = search.getDeclaredField(fieldName);
                makeAccessible(field);
                return field.get(null);
            }
            catch (NoSuchFieldException e)
            {
                // look in the superclass
            }
            catch (IllegalAccessException e)
            {
                throw new IllegalStateException("Could not access field [" + fieldName + "] of "
                        + className, e);
            }
        }
        throw new IllegalStateException("No field [" + fieldName + "] in " + className);
    }
    
    private static Class<?> forName(String className)
    {
        try
        {
            return Class.forName(className, true, ClassUtils.getDefaultClassLoader());
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException("Could not load class [" + className + "]", e);
        }
    }
    
    private static Method findMethod(Class<?> clazz, String name, Class<?>[] paramTypes)
    {
        for (Class<?> search = clazz; search != null; search = search.getSuperclass())
        {
            try
            {
                return search.getDeclaredMethod(name, paramTypes);
            }
            catch (NoSuchMethodException e)
            {
                // look in the superclass
            }
        }
        try
        {
            // public methods declared by interfaces only
            return clazz.getMethod(name, paramTypes);
        }
        catch (NoSuchMethodException e)
        {
            throw new IllegalStateException("No method [" + name + "] in " + clazz.getName(), e);
        }
    }
    
    private static Method findMethod(Class<?> clazz, String name, Object[] args)
    {
        int argCount = args == null ? 0 : args.length;
        for (Method method : clazz.getMethods())
        {
            if (matches(method, name, args, argCount))
            {
                return method;
            }
        }
        for (Class<?> search = clazz; search != null; search = search.getSuperclass())
        {
            for (Method method : search.getDeclaredMethods())
            {
                if (matches(method, name, args, argCount))
                {
                    return method;
                }
            }
        }
        throw new IllegalStateException("No method [" + name + "] with " + argCount
                + " matching argument(s) in " + clazz.getName());
    }
    
    private static boolean matches(Method method, String name, Object[] args, int argCount)
    {
        if (!method.getName().equals(name))
        {
            return false;
        }
        Class<?>[] paramTypes = method.getParameterTypes();
        if (paramTypes.length != argCount)
        {
            return false;
        }
        for (int i = 0; i < argCount; i++)
        {
            if (args[i] == null ? paramTypes[i].isPrimitive()
                    : !ClassUtils.isAssignable(paramTypes[i], args[i].getClass()))
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Opens a member that is not public; where the platform refuses, the call goes on and fails
     * with IllegalAccessException if the member really is out of reach.
     */
    private static void makeAccessible(AccessibleObject member)
    {
        try
        {
            member.setAccessible(true);
        }
        catch (RuntimeException e)
        {
            // public members stay callable without it
        }
    }
    
    private static Object invoke(Method method, Object target, Object[] args)
    {
        try
        {
            makeAccessible(method);
            return method.invoke(target, args);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException("Could not access method [" + method + "]", e);
        }
        catch (InvocationTargetException e)
        {
            Throwable cause = e.getTargetException();
            if (cause instanceof RuntimeException)
            {
                throw (RuntimeException)cause;
            }
            if (cause instanceof Error)
            {
                throw (Error)cause;
            }
            throw new UndeclaredThrowableException(cause);
        }
    }
}
