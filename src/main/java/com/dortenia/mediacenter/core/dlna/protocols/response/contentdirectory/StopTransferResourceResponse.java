/*
 * Carries the reply to a stop-transfer action: it reads the TransferIDs and A_ARG_TYPE_TransferID
 * state variables and offers one failure helper that sets status code 717 and returns false.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;

/**
 * 
 * 停止传输资源响应实现
 * 
 */
public class StopTransferResourceResponse extends ContentDirectoryResponse
{
    public StopTransferResourceResponse()
    {
        
    }
    
    public StopTransferResourceResponse(BaseActionRequest request)
    {
        super(request);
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
     * 文件错误
     * 
     * @return error code is 717, false
     */
    public boolean returnNotSuchFileError()
    {
        setStatus(717);
        
        return false;
    }
}
