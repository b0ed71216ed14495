/*
 * Carries the reply to a transfer progress query, with TransferStatus, TransferLength and
 * TransferTotal as output arguments, each also having an A_ARG_TYPE state variable. Values can be
 * set directly on the argument or on the state variable. The WithStateVar methods copy from the
 * related state variable into the argument, so the state variable must be filled first. The STATE
 * constants are status strings a caller can pass to setTransferStatus.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;

/**
 * 
 * 获取传输进度响应实现
 * 
 */
public class GetTransferProgressResponse extends ContentDirectoryResponse
{
    /**
     * Status strings for TransferStatus; nothing in this class checks that a given status belongs
     * to this set.
     */
    public static final String STATE_COMPLETED = "COMPLETED";
    
    public static final String STATE_ERROR = "ERROR";
    
    public static final String STATE_IN_PROGRESS = "IN_PROGRESS";
    
    public static final String STATE_STOPPED = "STOPPED";
    
    public GetTransferProgressResponse()
    {
        
    }
    
    public GetTransferProgressResponse(BaseActionRequest actionReq)
    {
        super(actionReq);
    }
    
    public String getTransferIDStateVar()
    {
        return getStateVariableValue("A_ARG_TYPE_TransferID");
    }

    public String getTransferIDs()
    {
        return getStateVariableValue("TransferIDs");
    }

    public long getTransferLength()
    {
        return getArgumentLongValue("TransferLength");
    }
    
    public long getTransferLengthStateVar()
    {
        // The state variable holds text; Long.parseLong throws NumberFormatException if it is null
        // or not a decimal number, for example "12a".
        return Long.parseLong(getStateVariableValue("A_ARG_TYPE_TransferLength"));
    }
    
    public String getTransferStatus()
    {
        return getArgumentValue("TransferStatus");
    }
    
    public String getTransferStatusStateVar()
    {
        return getStateVariableValue("A_ARG_TYPE_TransferStatus");
    }
    
    public long getTransferTotal()
    {
        return getArgumentLongValue("TransferTotal");
    }
    
    /**
     * 文件错误
     * 
     * @return error code is 717, false
     */
    public boolean returnNotSuchFileError()
    {
        // Code 717 with no message, the same helper and code as in the stop-transfer reply.
        setStatus(717);
        
        return false;
    }
    
    public void setTransferLength(long value)
    {
        setArgumentValue("TransferLength", value);
    }
    
    public void setTransferLengthStateVar(long value)
    {
        setStateVariableValue("A_ARG_TYPE_TransferLength", value);
    }
    
    public void setTransferLengthWithStateVar()
    {
        // Copies from the state variable into the TransferLength argument, so
        // setTransferLengthStateVar should run first.
        setArgumentValueFromRelatedStateVariable("TransferLength");
    }
    
    public void setTransferStatus(String value)
    {
        setArgumentValue("TransferStatus", value);
    }
    
    public void setTransferStatusStateVar(String value)
    {
        setStateVariableValue("A_ARG_TYPE_TransferStatus", value);
    }
    
    public void setTransferStatusWithStateVar()
    {
        setArgumentValueFromRelatedStateVariable("TransferStatus");
    }
    
    public void setTransferTotal(long value)
    {
        setArgumentValue("TransferTotal", value);
    }
    
    public long setTransferTotalStateVar()
    {
        return Long.parseLong(getStateVariableValue("A_ARG_TYPE_TransferTotal"));
    }
    
    public void setTransferTotalStateVar(long value)
    {
        setStateVariableValue("A_ARG_TYPE_TransferTotal", value);
    }
    
    public void setTransferTotalWithStateVar()
    {
        setArgumentValueFromRelatedStateVariable("TransferTotal");
    }
    
}
