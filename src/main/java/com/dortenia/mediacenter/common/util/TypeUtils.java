package com.dortenia.mediacenter.common.util;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

/**
 * 
 * <br>
 * Class Description: Utility class for type。<br>
 * Package: com.dortenia.mediacenter.common.util<br>
 */
public abstract class TypeUtils
{
    /**
     * <p>
     * Description:Check whether type B is assignable to type A.<br>
     * This generally means that the statement A a = b would be legal.<br>
     * </p>
     *
     * @param thisType the left-hand side type
     * @param supplierType the right-hand side type
     * @return true if supplierType is assignable to thisType
     */
    public static boolean isAssignable(Type thisType, Type supplierType)
    {
        // Both types are checked for null before any comparison is made.
        Assert.notNull(thisType, "Left-hand side type must not be null");
        Assert.notNull(supplierType, "Right-hand side type must not be null");

        // fast path: if types are same, than they can be assigned into each other
        if (thisType.equals(supplierType) || thisType.equals(Object.class))
        {
            // An Object target accepts any supplier, including parameterized, array and wildcard
            // types.
            return true;
        }

        // class-type and parameterized-type
        if (thisType instanceof Class)
        {
            Class<?> thisClass = (Class<?>)thisType;
            if (supplierType instanceof Class)
            {
                return ClassUtils.isAssignable(thisClass, (Class<?>)supplierType);
            }
            else if (supplierType instanceof ParameterizedType)
            {
                // A parameterized supplier is compared by its raw type only, so its type arguments
                // are ignored against a plain class target.
                Type supplierMainType = ((ParameterizedType)supplierType).getRawType();
                if (supplierMainType instanceof Class)
                {
                    return ClassUtils.isAssignable(thisClass, (Class<?>)supplierMainType);
                }
            }
            else if (thisClass.isArray() && supplierType instanceof GenericArrayType)
            {
                // A class array target and a generic array supplier are matched by their component
                // types, recursively; Object[] accepts T[] through the Object fast path.
                Type supplierComponentType = ((GenericArrayType)supplierType).getGenericComponentType();
                return isAssignable(thisClass.getComponentType(), supplierComponentType);
            }
        }
        // A Class target that matched none of the cases above falls through to the checks below,
        // all of which need a non-Class target, so it ends at false.
        if (thisType instanceof ParameterizedType)
        {
            if (supplierType instanceof Class)
            {
                // A raw class supplier against a parameterized target is compared by raw types
                // only, so the target's type arguments are ignored.
                Type thisMainType = ((ParameterizedType)thisType).getRawType();
                if (thisMainType instanceof Class)
                {
                    return ClassUtils.isAssignable((Class<?>)thisMainType, (Class<?>)supplierType);
                }
            }
            else if (supplierType instanceof ParameterizedType)
            {
                // Type arguments are compared pairwise by the overload below.
                return isAssignable((ParameterizedType)thisType, (ParameterizedType)supplierType);
            }
        }

        // generic-array-type, wildcard-type
        if (thisType instanceof GenericArrayType)
        {
            Type thisComponentType = ((GenericArrayType)thisType).getGenericComponentType();
            if (supplierType instanceof Class)
            {
                Class<?> supplierClass = (Class<?>)supplierType;
                if (supplierClass.isArray())
                {
                    // Only an array class can match a generic array target; any other class falls
                    // through to false.
                    return isAssignable(thisComponentType, supplierClass.getComponentType());
                }
            }
            else if (supplierType instanceof GenericArrayType)
            {
                return isAssignable(thisComponentType,
                    ((GenericArrayType)supplierType).getGenericComponentType());
            }
        }
        if (thisType instanceof WildcardType)
        {
            return isAssignable((WildcardType)thisType, supplierType);
        }
        // Every other combination is rejected, such as two type variables that are not equal.
        return false;
    }

    /**
     * <p>
     * Description:Check assignable for bounds; a null bound2 always matches,
     * a null bound1 with non-null bound2 never does.<br>
     * </p>
     *
     * @param bound1 bound1
     * @param bound2 bound2
     * @return true if bound2 is assignable to bound1
     */
    public static boolean isAssignableBound(Type bound1, Type bound2)
    {
        if (bound2 == null)
        {
            return true;
        }
        if (bound1 == null)
        {
            return false;
        }
        return isAssignable(bound1, bound2);
    }

    /**
     * <p>
     * Description:Check parameterized-type whether can be assignable.<br>
     * </p>
     *
     * @param thisType the left-hand side type
     * @param supplierType the right-hand side type
     * @return true if supplierType is assignable to thisType
     */
    private static boolean isAssignable(ParameterizedType thisType, ParameterizedType supplierType)
    {
        // fast path: if types are same, than they can be assigned into each other
        if (thisType.equals(supplierType))
        {
            return true;
        }

        Type[] thisTypeArguments = thisType.getActualTypeArguments();
        Type[] supplierTypeArguments = supplierType.getActualTypeArguments();
        // Differing argument counts never match, for example Map<K,V> against List<E>.
        if (thisTypeArguments.length != supplierTypeArguments.length)
        {
            return false;
        }
        int length = thisTypeArguments.length;

        // Each pair must be equal, or the left argument must be a wildcard that accepts the right
        // one. So List<Object> rejects List<String>, while List<? extends Object> accepts it.
        for (int i = 0; i < length; i++)
        {
            Type btypearg = thisTypeArguments[i];
            Type htypearg = supplierTypeArguments[i];

            // type argument is same, accept it
            if (!btypearg.equals(htypearg))
            {
                // is btypearg not a wildcard?
                if (!(btypearg instanceof WildcardType))
                {
                    // fail
                    return false;
                }

                // assignable accept wildcard
                if (!isAssignable((WildcardType)btypearg, htypearg))
                {
                    // fail
                    return false;
                }

                // accept wildcard of given type argument
            }

            // accept arg pair
        }

        // accept parameterized type
        return true;
    }

    /**
     * <p>
     * Description:Check wildcard-type can be assignable.<br>
     * </p>
     *
     * @param thisType the left-hand side type
     * @param supplierType the right-hand side type
     * @return true if supplierType is assignable to thisType
     */
    private static boolean isAssignable(WildcardType thisType, Type supplierType)
    {
        Type[] btypeup = thisType.getUpperBounds();
        // An empty upper bound is treated as Object, so every loop below runs at least once.
        if (btypeup.length == 0)
        {
            btypeup = new Type[] {Object.class};
        }

        Type[] btypedown = thisType.getLowerBounds();
        // A missing lower bound becomes a single null. isAssignableBound accepts that null on the
        // right and rejects it on the left.
        if (btypedown.length == 0)
        {
            btypedown = new Type[] {null};
        }

        // With a wildcard supplier, every bound of the supplier must fit within this wildcard's
        // bounds.
        if (supplierType instanceof WildcardType)
        {
            WildcardType wtype = (WildcardType)supplierType;
            Type[] htypeup = wtype.getUpperBounds();
            if (htypeup.length == 0)
            {
                htypeup = new Type[] {Object.class};
            }

            Type[] htypedown = wtype.getLowerBounds();
            if (htypedown.length == 0)
            {
                htypedown = new Type[] {null};
            }

            // check each upper bound of thisType
            int length = btypeup.length;
            // Each upper bound of this wildcard must accept every upper and lower bound of the
            // supplier.
            for (int i = 0; i < length; i++)
            {
                Type btypeup1 = btypeup[i];

                int length1 = htypeup.length;
                for (int j = 0; j < length1; j++)
                {
                    Type htypeup1 = htypeup[j];

                    // upper bound is assignable, accept and continue
                    if (!isAssignableBound(btypeup1, htypeup1))
                    {
                        // fail
                        return false;
                    }

                    // continue with next upper bound
                }

                // A null supplier lower bound always passes here.
                length1 = htypedown.length;
                for (int j = 0; j < length1; j++)
                {
                    Type htypedown1 = htypedown[j];

                    // lower bound is assignable, accept and continue
                    if (!isAssignableBound(btypeup1, htypedown1))
                    {
                        // fail
                        return false;
                    }

                    // continue with next lower bound
                }

                // continue with next upper bound
            }

            // btypedown may hold a null bound
            length = btypedown.length;
            for (int i = 0; i < length; i++)
            {
                Type btypedown1 = btypedown[i];

                int length1 = htypeup.length;
                for (int j = 0; j < length1; j++)
                {
                    Type htypeup1 = htypeup[j];

                    // upper bound is assignable, accept and continue
                    if (!isAssignableBound(htypeup1, btypedown1))
                    {
                        // fail
                        return false;
                    }

                    // continue with next upper bound
                }

                length1 = htypedown.length;
                // A supplier without a lower bound fails here whenever this wildcard has one, so ?
                // super X rejects ? extends Y.
                for (int j = 0; j < length1; j++)
                {
                    Type htypedown1 = htypedown[j];

                    // lower bound is assignable, accept and continue
                    if (!isAssignableBound(htypedown1, btypedown1))
                    {
                        // fail
                        return false;
                    }

                    // continue with next lower bound
                }

                // continue with next lower bound
            }

            // pass successfully
            return true;
        }
        else
        {
            // supplierType is exactly a type, check it
            int length = btypeup.length;
            // A concrete supplier must fit under every upper bound.
            for (int i = 0; i < length; i++)
            {
                Type btypeup1 = btypeup[i];
                if (!isAssignableBound(btypeup1, supplierType))
                {
                    return false;
                }
            }
            length = btypedown.length;
            for (int i = 0; i < length; i++)
            {
                Type btypedown1 = btypedown[i];

                // btypedown[i] may be null
                if (!isAssignableBound(supplierType, btypedown1))
                {
                    // fail
                    return false;
                }
            }

            // all bounds pass, accept type supplier
            return true;
        }
    }
}
