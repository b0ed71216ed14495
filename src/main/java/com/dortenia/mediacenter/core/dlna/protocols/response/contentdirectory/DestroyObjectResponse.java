/*
 * Replies to a destroy-object action and adds two failure helpers to the base ones, 711 for a
 * restricted object and 713 for a restricted parent, each setting code and message and returning
 * false.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;

/**
 * 
 * 删除对象响应实现
 *  
 */
public class DestroyObjectResponse extends ContentDirectoryResponse
{
    public DestroyObjectResponse()
    {
        super();
    }
    
    public DestroyObjectResponse(BaseActionRequest request)
    {
        super(request);
    }
    
    /**
     * 对象受限
     *
     * @return false
     */
    public boolean returnRestrictedObject()
    {
        // 设置错误码
        setStatus(711, "Restricted object");
        
        return false;
    }
    
    /**
     * 父对象受限
     *
     * @return false
     */
    public boolean returnRestrictedParentObject()
    {
        // 设置错误码
        setStatus(713, "Restricted parent object");
        
        return false;
    }
}
