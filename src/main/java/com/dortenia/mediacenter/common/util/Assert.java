/*
 * Static argument and state checks that throw as soon as a condition fails, so callers can guard
 * input in one line. Each check has a form taking a message and a short form that supplies a
 * default message and delegates to it. All failures raise IllegalArgumentException except state,
 * which raises IllegalStateException. String checks rest on StringUtils, and collection, map and
 * array emptiness on CollectionUtils and ObjectUtils.
 */
package com.dortenia.mediacenter.common.util;

import java.util.Collection;
import java.util.Map;

/**
 * 断言，可用于异常检查
 * 
 */
public abstract class Assert
{
    /**
     * Passes when either string lacks length, so only a non-empty substring actually found in a
     * non-empty text fails.
     */
    public static void doesNotContain(String textToSearch, String substring,
            String message)
    {
        if (StringUtils.hasLength(textToSearch)
                && StringUtils.hasLength(substring)
                && textToSearch.indexOf(substring) != -1)
        {
            throw new IllegalArgumentException(message);
        }
    }
    
    public static void doesNotContain(String textToSearch, String substring)
    {
        doesNotContain(textToSearch, substring,
                "[Assert failed] - this String argument must not contain the substring ["
                        + substring + "]");
    }
    
    public static void hasLength(String text, String message)
    {
        if (!StringUtils.hasLength(text))
        {
            throw new IllegalArgumentException(message);
        }
    }
    
    public static void hasLength(String text)
    {
        hasLength(
                text,
                "[Assert failed] - this String argument must have length; it must not be null or empty");
    }
    
    public static void hasText(String text, String message)
    {
        if (!StringUtils.hasText(text))
        {
            throw new IllegalArgumentException(message);
        }
    }
    
    public static void hasText(String text)
    {
        hasText(
                text,
                "[Assert failed] - this String argument must have text; it must not be null, empty, or blank");
    }
    
    public static void isAssignable(Class<?> superType, Class<?> subType)
    {
        // With an empty message, the thrown text starts directly with the subtype and supertype
        // description.
        isAssignable(superType, subType, "");
    }
    
    public static void isAssignable(Class<?> superType, Class<?> subType,
            String message)
    {
        // Checked first so that a null superType fails with its own message instead of a
        // NullPointerException from isAssignableFrom.
        notNull(superType, "Type to check against must not be null");
        // A null subType counts as not assignable: isAssignable(Number.class, null) throws with
        // "null is not assignable to class java.lang.Number".
        if (subType == null || !superType.isAssignableFrom(subType))
        {
            throw new IllegalArgumentException(message + subType
                    + " is not assignable to " + superType);
        }
    }
    
    public static void isInstanceOf(Class<?> type, Object obj)
    {
        isInstanceOf(type, obj, "");
    }
    
    public static void isInstanceOf(Class<?> type, Object obj, String message)
    {
        notNull(type, "Type to check against must not be null");
        // Class.isInstance returns false for null, so a null obj always fails and is reported as
        // class [null].
        if (!type.isInstance(obj))
        {
            // The given message is prepended with no separator added before the generated text.
            throw new IllegalArgumentException(message
                    + "Object of class ["
                    + (obj != null ? obj.getClass().getName() : "null")
                    + "] must be an instance of " + type);
        }
    }
    
    public static void isNull(Object object, String message)
    {
        if (object != null)
        {
            throw new IllegalArgumentException(message);
        }
    }
    
    public static void isNull(Object object)
    {
        isNull(object,
                "[Assert failed] - the object argument must be null");
    }
    
    public static void isTrue(boolean expression, String message)
    {
        // Takes an already evaluated expression, so the condition and any message concatenation
        // are computed even when the check passes.
        if (!expression)
        {
            throw new IllegalArgumentException(message);
        }
    }
    
    public static void isTrue(boolean expression)
    {
        isTrue(expression,
                "[Assert failed] - this expression must be true");
    }
    
    public static void noNullElements(Object[] array, String message)
    {
        // A null array passes; only a null element inside a non-null array fails, at the first one
        // found.
        if (array != null)
        {
            for (int i = 0; i < array.length; i++)
            {
                if (array[i] == null)
                {
                    throw new IllegalArgumentException(message);
                }
            }
        }
    }
    
    public static void noNullElements(Object[] array)
    {
        noNullElements(array,
                "[Assert failed] - this array must not contain any null elements");
    }
    
    /**
     * Emptiness is decided by CollectionUtils.isEmpty, the same call the Map overload uses.
     */
    public static void notEmpty(Collection<?> collection, String message)
    {
        if (CollectionUtils.isEmpty(collection))
        {
            throw new IllegalArgumentException(message);
        }
    }
    
    public static void notEmpty(Collection<?> collection)
    {
        notEmpty(collection,
                "[Assert failed] - this collection must not be empty: it must contain at least 1 element");
    }
    
    public static void notEmpty(Map<?, ?> map, String message)
    {
        if (CollectionUtils.isEmpty(map))
        {
            throw new IllegalArgumentException(message);
        }
    }
    
    public static void notEmpty(Map<?, ?> map)
    {
        notEmpty(map,
                "[Assert failed] - this map must not be empty; it must contain at least one entry");
    }
    
    public static void notEmpty(Object[] array, String message)
    {
        if (ObjectUtils.isEmpty(array))
        {
            throw new IllegalArgumentException(message);
        }
    }
    
    public static void notEmpty(Object[] array)
    {
        notEmpty(array,
                "[Assert failed] - this array must not be empty: it must contain at least 1 element");
    }
    
    public static void notNull(Object object, String message)
    {
        if (object == null)
        {
            throw new IllegalArgumentException(message);
        }
    }
    
    public static void notNull(Object object)
    {
        notNull(object,
                "[Assert failed] - this argument is required; it must not be null");
    }
    
    /**
     * Unlike the other checks, this throws IllegalStateException, for conditions about the
     * object's state rather than an argument.
     */
    public static void state(boolean expression, String message)
    {
        if (!expression)
        {
            throw new IllegalStateException(message);
        }
    }
    
    public static void state(boolean expression)
    {
        state(expression,
                "[Assert failed] - this state invariant must be true");
    }
}
