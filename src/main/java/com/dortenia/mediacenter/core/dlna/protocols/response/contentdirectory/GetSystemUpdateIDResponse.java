/*
 * Wraps the reply to a system update ID query, reading the value as a string from the output
 * argument named by ID, which is "Id".
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;

/**
 * 
 * 获取SystemUpdateID响应实现
 * 
 */
public class GetSystemUpdateIDResponse extends ContentDirectoryResponse
{
    public static final String ID = "Id";
    
    public GetSystemUpdateIDResponse()
    {
        
    }
    
    public GetSystemUpdateIDResponse(BaseActionRequest request)
    {
        super(request);
    }
    
    public String getSystemUpdateID()
    {
        return getArgumentValue(ID);
    }
    
}
