/*
 * Reads and writes the output arguments of a content directory Search reply under the same four
 * names the browse reply uses: NumberReturned, Result, TotalMatches and UpdateID. Unlike the
 * browse reply it offers no parsed form of Result, so callers get the raw string from getResult.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;

/**
 * 
 * 搜索响应实现
 * 
 */
public class SearchResponse extends ContentDirectoryResponse
{
    /**
     * Argument names used by both the getters and the setters; they match the browse reply's
     * names, so both replies share one argument layout.
     */
    public static final String NUMBER_RETURNED = "NumberReturned";
    
    public static final String RESULT = "Result";
    
    public static final String TOTAL_MACHES = "TotalMatches";
    
    public static final String UPDATE_ID = "UpdateID";
    
    public SearchResponse()
    {
    }
    
    public SearchResponse(BaseActionRequest request)
    {
        super(request);
    }
    
    /**
     * 获取已返回个数
     *
     * @return 已返回个数
     */
    public int getNumberReturned()
    {
        // Read as an int through getArgumentIntegerValue; pairs with setNumberReturned below.
        return getArgumentIntegerValue(NUMBER_RETURNED);
    }
    
    /**
     * 获取结果
     *
     * @return 结果
     */
    public String getResult()
    {
        return getArgumentValue(RESULT);
    }
    
    /**
     * 获取TotalMaches
     *
     * @return TotalMaches
     */
    public int getTotalMaches()
    {
        return getArgumentIntegerValue(TOTAL_MACHES);
    }
    
    /**
     * 获取更新ID
     *
     * @return 更新ID
     */
    public int getUpdateID()
    {
        return getArgumentIntegerValue(UPDATE_ID);
    }
    
    /**
     * 设置已返回个数
     * 
     * @param value
     *            要设置的个数
     */
    public void setNumberReturned(int value)
    {
        setArgumentValue(NUMBER_RETURNED, value);
    }
    
    /**
     * 设置响应结果
     * 
     * @param result
     *            响应结果
     */
    public void setResult(String result)
    {
        setArgumentValue(RESULT, result);
    }
    
    /**
     * 设置TotalMaches
     * 
     * @param result
     *            TotalMaches
     */
    public void setTotalMaches(int result)
    {
        // Despite the parameter name, this value is the total match count, stored under
        // TotalMatches.
        setArgumentValue(TOTAL_MACHES, result);
    }
    
    /**
     * 设置更新ID
     * 
     * @param value
     *            要设置的更新ID
     */
    public void setUpdateID(int value)
    {
        setArgumentValue(UPDATE_ID, value);
    }
}
