/*
 * Reads and writes the output arguments of a content directory Browse reply, each stored under a
 * fixed argument name through the inherited argument accessors. Setters fill the reply on the
 * serving side and getters read it back on the receiving side. getParsedResult turns the Result
 * text into a ContentItemList by handing it to MediaParser.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory;

import com.dortenia.mediacenter.core.dlna.media.MediaParser;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.dlna.dmp.model.ContentItemList;

/**
 * 
 * 浏览响应实现
 * 
 */
public class BrowseResponse extends ContentDirectoryResponse
{
    /**
     * Argument names shared by the getters and setters below; changing one changes which argument
     * both sides read and write.
     */
    public static final String NUMBER_RETURNED = "NumberReturned";
    
    public static final String RESULT = "Result";
    
    public static final String TOTAL_MACHES = "TotalMatches";
    
    public static final String UPDATE_ID = "UpdateID";
    
    public BrowseResponse()
    {
        
    }
    
    public BrowseResponse(BaseActionRequest request)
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
        return getArgumentIntegerValue(NUMBER_RETURNED);
    }
    
    /**
     * 获取解析后的结果
     * 
     * @return 解析后的结果
     */
    public ContentItemList getParsedResult()
    {
        // Parses whatever string getResult returns, so the outcome depends on Result having been
        // set or received first.
        return MediaParser.parseResult(getResult());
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
        // Reads the argument stored under TotalMatches, the same name setTotalMaches writes.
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
     *            数量
     */
    public void setNumberReturned(int value)
    {
        // Stored as an int argument; getNumberReturned reads it back by the same name.
        setArgumentValue(NUMBER_RETURNED, value);
    }
    
    /**
     * 设置响应结果
     * 
     * @param value
     *            结果值
     */
    public void setResult(String value)
    {
        setArgumentValue(RESULT, value);
    }
    
    /**
     * 设置TotalMaches
     * 
     * @param value
     *            TotalMaches
     */
    public void setTotalMaches(int value)
    {
        setArgumentValue(TOTAL_MACHES, value);
    }
    
    /**
     * 设置更新ID
     * 
     * @param value
     *            更新ID
     */
    public void setUpdateID(int value)
    {
        setArgumentValue(UPDATE_ID, value);
    }
}
