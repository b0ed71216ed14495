/*
 * Converts between separator-joined strings and maps, arrays, sets and collections, and adds or
 * removes elements in int, String and generic arrays. Every split treats the separator as a
 * regular expression, because String.split does. The add and remove helpers route elements through
 * a HashSet, so duplicates collapse and the result order follows hash iteration, not input order.
 * The CSV delete goes through removeStringFromArray and arrayToCSV and inherits the same
 * reordering. arrayToSet, setToArray and the int and String array helpers return null for null
 * input, while the string builders return an empty string.
 */
package com.dortenia.mediacenter.common.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 逗号分隔的字符串（Comma separated values）工具类
 * 
 */
public class CSVUtils
{
    
    public static Map<String, String> CSVToMap(String CSV, String separator)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (!StringUtils.isEmptyObj(CSV))
        {
            String[] arrs = CSV.split(separator);
            for (String arr : arrs)
            {
                // Splits on the separator, then splits each piece only on its first "=", so
                // "a=1,b=x=y,c" gives a=1, b=x=y and c mapped to "". A repeated key keeps its
                // first position but takes the last value, as LinkedHashMap.put does.
                String[] keyAndValue = arr.split("=", 2);
                map.put(keyAndValue[0], keyAndValue.length > 1 ? keyAndValue[1] : "");
            }
        }
        return map;
    }
    
    /**
     * 数组添加唯一元素
     * 
     * @param tab 前一个数组
     * @param t 要添加的元素
     * @param clazz 类类型
     * @return 后一个数组
     */
    public static <T> T[] addUniqueElementToArray(T[] tab, T t, Class<T> clazz)
    {
        // The input order is not kept, and a value already present leaves the set unchanged; the
        // result array has the runtime type clazz.
        Set<T> set = arrayToSet(tab);
        set.add(t);
        return setToArray(set, clazz);
    }
    
    /**
     * 整型数组添加整型元素
     * 
     * @param tab 前一个数组
     * @param t 要添加的整型元素
     * @return 后一个数组（元素不同:添加进去，元素相同:不添加）
     */
    public static int[] addUniqueIntToArray(int[] tab, int t)
    {
        if (null != tab)
        {
            // Duplicates already in tab are dropped too, so {2, 2, 5} plus 5 returns a two-element
            // array holding 2 and 5.
            Set<Integer> set = new HashSet<Integer>(tab.length);
            int i = 0;
            for (int elem : tab)
            {
                set.add(elem);
            }
            set.add(t);
            int[] destTab = new int[set.size()];
            for (Integer elem : set)
            {
                destTab[i] = elem;
                i++;
            }
            return destTab;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * 添加一个新的int类型的值
     * 
     * @param csv list(空字符串或null)
     * @param idx 一个新的数字
     * 
     * @return list
     */
    public static String appendIntCSV(String csv, int idx, String separator)
    {
        String idxCvsStr = csv;
        if (null == idxCvsStr)
        {
            idxCvsStr = "";
        }
        
        // A null or empty start yields just the number; otherwise the separator goes in front, so
        // ("1,2", 3, ",") gives "1,2,3".
        if (!"".equals(idxCvsStr))
        {
            idxCvsStr += separator + idx;
        }
        else
        {
            idxCvsStr += idx;
        }
        
        return idxCvsStr;
    }
    
    /**
     * 数组是否包含某个元素
     * 
     * @param array 比较数组
     * @param idx 元素
     * @return 是否包含
     */
    public static boolean arrayContainsInt(int[] array, int idx)
    {
        for (int arr : array)
        {
            if (arr == idx)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 将字符数组转成以分隔符分隔的字符串
     * 
     * @param strs [str1, str2...]
     * @return csv
     */
    public static String arrayToCSV(String[] strs, String separator)
    {
        StringBuffer csv = new StringBuffer();
        
        if (strs != null && strs.length > 0)
        {
            // Stops one short of the end so the last element goes in without a trailing separator.
            // A null or empty array yields "", and null elements appear as the text null.
            for (int iJ = 0; iJ < strs.length - 1; iJ++)
            {
                csv.append(strs[iJ]);
                csv.append(separator);
            }
            csv.append(strs[strs.length - 1]);
        }
        return csv.toString();
    }
    
    public static <T> Set<T> arrayToSet(T[] tab)
    {
        if (null != tab)
        {
            Set<T> set = new HashSet<T>(tab.length);
            for (T elem : tab)
            {
                set.add(elem);
            }
            return set;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * 是否包含某个数值
     * 
     * @param csv list
     * @param idx int
     * 
     * @return boolean
     */
    public static boolean containIntCSV(String csv, int idx, String separator)
    {
        if (StringUtils.isEmptyObj(csv))
        {
            return false;
        }
        
        // Every piece must parse as an int, so a non-numeric piece, or an empty piece such as the
        // one from "1,,2", makes Integer.parseInt throw NumberFormatException.
        String[] idCSVs = csv.split(separator);
        for (String idx2 : idCSVs)
        {
            if (Integer.parseInt(idx2) == idx)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 删除一个存在的int类型的值
     * 
     * @param csv list
     * @param idx int idx
     * 
     * @return list
     */
    public static String deleteIntCSV(String csv, int idx, String separator)
    {
        String idxCvsStr = csv;
        if (null == csv)
        {
            idxCvsStr = "";
        }
        // A null csv becomes "", which splits to a single empty piece and so returns "". Removing
        // 332 from "3,32,332" returns 3 and 32 joined, in HashSet order.
        String[] idxs = idxCvsStr.split(separator);
        String[] outArray = removeStringFromArray(idxs, String.valueOf(idx));
        String result = CSVUtils.arrayToCSV(outArray, separator);
        return result;
    }
    
    /**
     * Set转枚举序号数组
     * 
     * @param set 枚举集合
     * @return 枚举序号数组
     */
    public static int[] enumSetToOrdinalArray(Set<?> set)
    {
        int[] result = new int[set.size()];
        Iterator<?> itr = set.iterator();
        int i = 0;
        while (itr.hasNext())
        {
            // Every element must be an Enum or the cast throws ClassCastException; ordinals come
            // out in the set's iteration order.
            Enum<?> elem = (Enum<?>)itr.next();
            result[i] = elem.ordinal();
            i++;
        }
        return result;
    }
    
    /**
     * 获取集合中的第一个元素
     */
    public static Object getFirstItem(Collection<?> coll)
    {
        if (coll == null || coll.isEmpty())
        {
            return null;
        }
        
        Iterator<?> it = coll.iterator();
        // "First" means first in the collection's iteration order, which for a HashSet has no
        // relation to insertion.
        Object first = it.next();
        
        return first;
    }
    
    /**
     * 将对象的list合并成CSV
     * 
     * @param coll list csv
     * @param separator 分隔符
     * @param cutSpace 是否去空格
     */
    public static String listObjectsToCSV(Collection<?> coll, String separator,
            boolean cutSpace)
    {
        StringBuffer csv = new StringBuffer();
        if (null != coll && coll.size() > 0)
        {
            for (Iterator<?> iterator = coll.iterator(); iterator.hasNext();)
            {
                Object item = iterator.next();
                // Each item's toString is used, so a null item throws NullPointerException.
                String str = item.toString();
                if (cutSpace)
                {
                    str = str.trim();
                }
                csv.append(str);
                // Appending the separator only while more items remain keeps it off the end, so
                // [a, b] with "," gives "a,b".
                if (iterator.hasNext())
                {
                    csv.append(separator);
                }
            }
        }
        return csv.toString();
    }
    
    /**
     * 将字符串的list合并成CSV
     * 
     * @param coll list
     * @param separator 分隔符
     * @param cutSpace 是否去空格
     * 
     * @return csv
     */
    public static String listToCSV(Collection<String> coll, String separator,
            boolean cutSpace)
    {
        StringBuffer csv = new StringBuffer();
        if (null != coll && coll.size() > 0)
        {
            for (Iterator<String> iterator = coll.iterator(); iterator
                    .hasNext();)
            {
                String str = iterator.next();
                if (cutSpace)
                {
                    str = str.trim();
                }
                csv.append(str);
                if (iterator.hasNext())
                {
                    csv.append(separator);
                }
            }
        }
        return csv.toString();
    }
    
    /**
     * Demonstration: removes "332" from {3, 32, 332} and prints the rest, then the same values
     * joined with commas.
     */
    public static void main(String[] args)
    {
        String[] ary = new String[3];
        ary[0] = "3";
        ary[1] = "32";
        ary[2] = "332";
        
        String[] res = removeStringFromArray(ary, "332");
        for (String string : res)
        {
            System.out.println(string);
        }
        System.out.println(arrayToCSV(res, ","));
    }
    
    public static String mapToCSV(final Map<String, String> map,
            final String separator, boolean cutSpace)
    {
        StringBuffer csv = new StringBuffer();
        boolean isFirst = true;
        if (null != map && map.size() > 0)
        {
            Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
            while (iter.hasNext())
            {
                // isFirst puts the separator before every entry except the first, giving key=value
                // pairs such as "a=1;b=2" for separator ";", the format CSVToMap reads back.
                if (!isFirst)
                {
                    csv.append(separator);
                }
                else
                {
                    isFirst = false;
                }
                
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                if (cutSpace)
                {
                    key = key.trim();
                }
                csv.append(key);
                csv.append("=");
                String value = entry.getValue();
                if (cutSpace)
                {
                    value = value.trim();
                }
                csv.append(value);
                
            }
        }
        return csv.toString();
    }
    
    /**
     * 数组删除唯一元素
     * 
     * @param tab 前一个数组
     * @param t 要删除的元素
     * @param clazz 类类型
     */
    public static <T> void removeElementFromArray(T[] tab, T t, Class<T> clazz)
    {
        // Works in place: the remaining distinct elements are copied to the front of tab and the
        // freed tail is set to null, so tab keeps its length. For example, {a, b, c} minus b
        // becomes a and c, in set order, followed by null.
        Set<T> set = arrayToSet(tab);
        set.remove(t);
        T[] rest = setToArray(set, clazz);
        System.arraycopy(rest, 0, tab, 0, rest.length);
        Arrays.fill(tab, rest.length, tab.length, null);
    }
    
    /**
     * 整型数组删除整型元素
     * 
     * @param tab 前一个数组
     * @param t 要删除的整型元素
     * @return 后一个数组（元素原先存在:删除，元素原先不存在:无影响）
     */
    public static int[] removeIntFromArray(int[] tab, int t)
    {
        if (null != tab)
        {
            Set<Integer> set = new HashSet<Integer>(tab.length);
            int i = 0;
            for (int elem : tab)
            {
                set.add(elem);
            }
            // set.remove(t) autoboxes t, removing every copy of that value; a value not present
            // leaves the set unchanged apart from duplicate removal.
            set.remove(t);
            int[] destTab = new int[set.size()];
            for (Integer elem : set)
            {
                destTab[i] = elem;
                i++;
            }
            return destTab;
        }
        else
        {
            return null;
        }
    }
    
    public static String[] removeStringFromArray(String[] tab, String t)
    {
        if (null != tab)
        {
            Set<String> set = new HashSet<String>(tab.length);
            int i = 0;
            for (String elem : tab)
            {
                set.add(elem);
            }
            set.remove(t);
            String[] destTab = new String[set.size()];
            for (String elem : set)
            {
                destTab[i] = elem;
                i++;
            }
            return destTab;
        }
        else
        {
            return null;
        }
    }
    
    public static <T> T[] setToArray(Set<T> set, Class<T> clazz)
    {
        if (null != set)
        {
            // Array.newInstance builds an array whose runtime component type is clazz, so the
            // returned T[] can be stored as, for instance, a String[] without ClassCastException.
            T[] array = (T[])Array.newInstance(clazz, set.size());
            return new ArrayList<T>(set).toArray(array);
        }
        else
        {
            return null;
        }
    }
    
}
