/*
 * Carries the reply of a resource export: the TransferID output argument, the TransferIDs and
 * SystemUpdateID state variables, and status helpers for source and destination failures.
 * setTransferIDStateVarFromArgument copies the TransferID argument into its related state variable
 * through the base class, so the argument has to be set before that call.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.ExportResourceRequest;

/**
 * 
 * 导出资源响应实现
 * 
 */
public class ExportResourceResponse extends ContentDirectoryResponse
{
    public ExportResourceResponse()
    {
        
    }
    
    /**
     * Takes only an ExportResourceRequest, whereas the sibling replies accept any
     * BaseActionRequest.
     */
    public ExportResourceResponse(ExportResourceRequest request)
    {
        super(request);
    }
    
    public String getTransferID()
    {
        return getArgumentValue("TransferID");
    }
    
    public String getTransferIDStateVar()
    {
        return getStateVariableValue("A_ARG_TYPE_TransferID");
    }
    
    public String getTransferIDs()
    {
        return getStateVariableValue("TransferIDs");
    }
    
    /**
     * 指定的目标已被锁定
     * 
     * @return error code is 719, false
     */
    public boolean returnDestinationResourceDenied()
    {
        setStatus(719);
        return false;
    }
    
    /**
     * 无法访问目标资源
     * 
     * @return error code is 718, false
     */
    public boolean returnNoSuchDestinationResource()
    {
        setStatus(718);
        return false;
    }
    
    /**
     * 指定的源不可读
     * 
     * @return error code is 714, false
     */
    public boolean returnNoSuchSourceResource()
    {
        setStatus(714);
        return false;
    }
    
    /**
     * 源资源被锁定
     * 
     * @return error code is 715, false
     */
    public boolean returnSourceResourceDenied()
    {
        setStatus(715);
        
        return false;
    }
    
    /**
     * 设置SystemUpdateID
     * 
     * @param value
     *            SystemUpdateID
     * @return 成功，失败
     */
    public boolean setSystemUpdateID(int value)
    {
        // Returns the boolean result of setStateVariableValue, so callers can see whether the
        // variable was updated.
        return setStateVariableValue("SystemUpdateID", value);
    }
    
    public void setTransferID(int value)
    {
        setArgumentValue("TransferID", value);
    }
    
    public void setTransferIDStateVarFromArgument()
    {
        // Must run after setTransferID, since it copies from the TransferID argument.
        setRelatedStateVariableFromArgument("TransferID");
    }
    
    public boolean setTransferIDs(String value)
    {
        return setStateVariableValue("TransferIDs", value);
    }
    
}
