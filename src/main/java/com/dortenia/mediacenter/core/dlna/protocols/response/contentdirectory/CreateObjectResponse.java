/*
 * Carries the reply of a create-object action, made of the ObjectID and Result arguments plus
 * failure helpers. getImportURI reads the Result argument as DIDL-Lite text and takes the
 * importUri attribute of the res property from the first content node. The two node setters write
 * the importUri and protocolInfo attributes of res on a node the caller supplies. The error
 * helpers here pass only a status code.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.DIDLLite;

/**
 * 
 * 创建对象响应实现
 *  
 */
public class CreateObjectResponse extends ContentDirectoryResponse
{
    public CreateObjectResponse(BaseActionRequest request)
    {
        super(request);
    }
    
    public CreateObjectResponse()
    {
    }
    
    /**
     * 获取ImportURI
     *
     * @return ImportURI
     */
    public String getImportURI()
    {
        // No Result argument means no URI; null is returned before any parsing.
        String result = getResult();
        if (result == null)
        {
            return null;
        }
        
        DIDLLite didl = new DIDLLite(result);
        
        int numContentNodes = didl.getNContentNodes();
        // An empty DIDL-Lite document yields null; with several nodes only the first one, index 0,
        // is consulted.
        if (numContentNodes <= 0)
        {
            return null;
        }
        
        ContentNode node = didl.getContentNode(0);
        
        return node.getPropertyAttribureValue("res", "importUri");
    }
    
    /**
     * 获取ObjectID
     *
     * @return ObjectID
     */
    public String getObjectID()
    {
        return getArgumentValue("ObjectID");
    }
    
    /**
     * 获取Result
     *
     * @return Result
     */
    public String getResult()
    {
        return getArgumentValue("Result");
    }
    
    /**
     * 不是一个合法的ContentFeatures或metadata
     *
     * @return error code is 712, false
     */
    public boolean returnBadMetaData()
    {
        // Passes only the code to setStatus, unlike the base class helpers, which also pass a
        // message.
        setStatus(712);
        
        return false;
    }
    
    /**
     * 父容器受限
     *
     * @return error code is 713, false
     */
    public boolean returnRestrictedParent()
    {
        setStatus(713);
        
        return false;
    }
    
    /**
     * 已存在同名文件, 错误码为999
     */
    public void setAlreadyExistFile()
    {
        // Unlike the other helpers this returns nothing, so the caller must report failure itself.
        setStatus(999);
    }
    
    /**
     * 设置ImportURI
     * 
     * @param node
     *            ContentNode
     * @param value
     *            ImportURI
     */
    public void setImportURI(ContentNode node, String value)
    {
        // A null node is ignored; nothing is written and no error is raised.
        if (node == null)
        {
            return;
        }
        
        node.setPropertyAttribure("res", "importUri", value);
    }
    
    /**
     * 设置ObjectID
     * 
     * @param value
     *            ObjectID
     */
    public void setObjectID(String value)
    {
        setArgumentValue("ObjectID", value);
    }
    
    /**
     * 设置ProtocolInfo
     * 
     * @param node
     *            ContentNode
     * @param value
     *            ProtocolInfo
     */
    public void setProtocolInfo(ContentNode node, String value)
    {
        if (node == null)
        {
            return;
        }
        
        node.setPropertyAttribure("res", "protocolInfo", value);
    }
    
    /**
     * 设置Result
     * 
     * @param value
     *            Result
     */
    public void setResult(String value)
    {
        setArgumentValue("Result", value);
    }
}
