/*
 * Base for the content directory replies, adding error helpers on top of BaseActionResponse. Each
 * return method records a status code and message through setStatus and then returns false, so a
 * handler can mark the reply as failed and report failure in the same statement. Subclasses add
 * the arguments of their own action and further codes.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.UPnPStatus;

/**
 * 
 * CDS响应消息实现
 * 
 */
public class ContentDirectoryResponse extends BaseActionResponse
{
    public ContentDirectoryResponse()
    {
        
    }
    
    public ContentDirectoryResponse(Action action)
    {
        // Binds the given action directly through setAction instead of building the reply from a
        // request.
        setAction(action);
    }
    
    public ContentDirectoryResponse(BaseActionRequest request)
    {
        super(request);
    }
    
    /**
     * action执行失败
     * 
     * @return false
     */
    public boolean returnActionFailed()
    {
        setStatus(UPnPStatus.ACTION_FAILED, "Action failed");
        
        return false;
    }
    
    /**
     * 不能处理请求
     * 
     * @return false
     */
    public boolean returnCannotProcess()
    {
        // Code 720 goes with the message shown; unlike returnActionFailed and returnInvalidArgs,
        // the codes in this method and the ones below are literal numbers rather than UPnPStatus
        // constants.
        setStatus(720, "Cannot process the request");
        
        return false;
    }
    
    /**
     * 设置状态为错误参数
     * 
     * @return false
     */
    public boolean returnInvalidArgs()
    {
        setStatus(UPnPStatus.INVALID_ARGS, "Invalid args");
        
        return false;
    }
    
    /**
     * 设置无该容器错误码
     * 
     * @return false
     */
    public boolean returnNoSuchContainer()
    {
        setStatus(710, "No such container");
        
        return false;
    }
    
    /**
     * 设置无该对象的错误信息
     * 
     * @return false
     */
    public boolean returnNoSuchObject()
    {
        setStatus(701, "No such object");
        
        return false;
    }
    
    /**
     * 搜索错误的处理
     * 
     * @return false
     */
    public boolean returnUnSupportSearch()
    {
        setStatus(708,
                "Unsupported or invalid search criteria");
        
        return false;
    }
    
    /**
     * 排序错误的处理
     * 
     * @return false
     */
    public boolean returnUnSupportSort()
    {
        setStatus(709,
                "Unsupported or invalid sort criteria");
        
        return false;
    }
}
