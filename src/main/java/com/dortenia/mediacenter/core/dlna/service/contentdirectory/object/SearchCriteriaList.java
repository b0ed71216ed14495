package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object;

import java.util.Vector;

/**
 * 描 述：Search/SearchCriteria集合
 */
public class SearchCriteriaList extends Vector<SearchCriteria>
{
    private static final long serialVersionUID = 1L;
    
    /**
     * 求表达式的值。例如有以下条件：a and b or c| 对象特性| 实际值 | 搜索条件a | true | and b | false | or c | true | 解析方式如下
     * 1）从左到右开始检查每一个逻辑运算符（and or ）， 按左结合方式，进行逻辑运算。 最后以第2步的结果加入到新集合中。例如在这个例子中，通过计算产生一个Boolean对象false b.
     * 最后以false作为resultSet的第一个元素 2）将所有or操作符之外的operands求它们的逻辑与
     * （AND）值，并将这些运算结果分别加入到新集合中。即true、true！ 3）对第2步产生的集合中有一个operand值为true，那么表达式值为true.否则为false。
     * 当操作符中不含有OR操作符，那么所有检索 条件用and连接，当都为true时，然后表达式的值也为true。否则为false。 例如：搜索条件a and b and c | 对象特性| 实际值 | 搜索条件a | true | and
     * | and b | false | and | and c | true | 解析方式如： 1) 从左到右开始按左结合的方式，进行AND操作。 例如在这个例子中，首选（true and false）产生一个false，然后(false
     * and true) 产生false. 最终产生false值。该值为返回值。 例如：搜索条件a or b or c 对象特性| 实际值 | 搜索条件a | false | or b | false | or | or c | false
     * |
     * @param criteriaList 保存有component operand对象的集合对象。
     * @return 如果值为true ，说明符合条件。
     * 
     */
    private boolean evalLogicValue(SearchCriteriaList criteriaList)
    {
        // AND binds tighter than OR. Each criterion's logic is the operator after it, and the last
        // one's is ignored. An AND criterion folds its result into the next criterion. Any other
        // criterion closes a group. The expression is true if any group is true, and an empty list
        // is false. For a(true) and b(false) or c(true), b becomes false, the groups are [false,
        // true], and the result is true.
        int nSize = criteriaList.size();
        
        SearchCriteriaList resultSet = new SearchCriteriaList();
        
        for (int i = 0; i < nSize; i++)
        {
            SearchCriteria criteria = criteriaList.getSearchCriteria(i);
            
            if (i < nSize - 1 && criteria.isLogicalAND())
            {
                SearchCriteria nextCriteria = criteriaList.getSearchCriteria(i + 1);
                boolean result = criteria.getResult() & nextCriteria.getResult();
                // This overwrites the next criterion's result in the list passed in, so results
                // set by compare do not survive evaluation.
                nextCriteria.setResult(result);
            }
            else
            {
                resultSet.add(new SearchCriteria(criteria));
            }
        }
        
        int resultSize = resultSet.size();
        for (int i = 0; i < resultSize; i++)
        {
            SearchCriteria criteria = resultSet.getSearchCriteria(i);
            if (criteria.getResult())
            {
                return true;
            }
        }
        return false;
    }
    
    public static void main(String[] args)
    {
        SearchCriteriaList c = new SearchCriteriaList();
        
        SearchCriteria c1 = new SearchCriteria();
        c1.setResult(true);
        c1.setLogic("and");
        c.add(c1);
        
        SearchCriteria c2 = new SearchCriteria();
        c2.setResult(false);
        c.add(c2);
    }
    
    /**
     * 比较条件表达式
     * 
     * @param node ContentNode
     * @param capList SearchCapList
     * @return boolean ，true 表示 条件成立，否则false。
     * 
     */
    public boolean compare(ContentNode node, SearchCapList capList)
    {
        // Each criterion first gets its own match result, then the whole list is combined by
        // evalLogicValue.
        int nSize = size();
        
        for (int i = 0; i < nSize; i++)
        {
            SearchCriteria searchCriteria = getSearchCriteria(i);
            
            String propName = searchCriteria.getProperty();
            
            // A criterion with no property, or one whose property is not in capList, counts as
            // true. Inside an OR group that alone makes the whole expression true.
            if (propName == null)
            {
                searchCriteria.setResult(true);
                continue;
            }
            // Get the valid property name existed in SearchCaps of UPnP
            // object
            // e.g. upnp:artist
            SearchCap searchCap = capList.getSearchCap(propName);
            if (searchCap == null)
            {
                // it means that the property is extended. Just set in true.
                searchCriteria.setResult(true);
                continue;
            }
            // 比较表达式。比如a > 50
            boolean result = searchCap.compare(searchCriteria, node);
            searchCriteria.setResult(result);
        }// end for
        
        return evalLogicValue(this);
    }
    
    public SearchCriteria getSearchCriteria(int pos)
    {
        return get(pos);
    }
    
    /**
     * @param name String
     * @return SearchCriteria
     * 
     */
    public SearchCriteria getSearchCriteria(String name)
    {
        // Returns the first criterion with this property name, or null for a null name or no
        // match.
        if (name == null)
        {
            return null;
        }
        
        // do compare
        int criteriaCount = size();
        for (int i = 0; i < criteriaCount; i++)
        {
            SearchCriteria criteria = getSearchCriteria(i);
            if (name.equals(criteria.getProperty()))
            {
                return criteria;
            }
        }
        return null;
    }
    
}
