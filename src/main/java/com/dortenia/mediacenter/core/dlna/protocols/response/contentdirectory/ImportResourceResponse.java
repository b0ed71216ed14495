package com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;

/**
 * 
 * 导入资源响应实现
 * 
 */
public class ImportResourceResponse extends ContentDirectoryResponse
{
    public ImportResourceResponse()
    {
        
    }
    
    public ImportResourceResponse(BaseActionRequest request)
    {
        super(request);
    }
    
    /**
     * Read back as a String, although setTransferID stores an int.
     */
    public String getTransferID()
    {
        return getArgumentValue("TransferID");
    }
    
    public String getTransferIDs()
    {
        // Reads the TransferIDs state variable, not an argument of this response.
        return getStateVariableValue("TransferIDs");
    }
    
    /**
     * 指定的目标是只读的
     * 
     * @return error code is 719, false
     */
    public boolean returnDestinationResourceDenied()
    {
        // Each return* helper here sets only the numeric code, with no description, and always
        // returns false.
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
     * 源资源不可读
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
        // Writes a state variable, not a response argument. The boolean from setStateVariableValue
        // is returned unchanged.
        return setStateVariableValue("SystemUpdateID", value);
    }
    
    /**
     * 设置TransferID
     * 
     * @param value
     *            TransferID
     */
    public void setTransferID(int value)
    {
        setArgumentValue("TransferID", value);
    }
    
    /**
     * 设置TransferIDs
     * 
     * @param value
     *            TransferIDs
     * @return true设置成功，false设置失败
     */
    public boolean setTransferIDs(String value)
    {
        return setStateVariableValue("TransferIDs", value);
    }
    
}
