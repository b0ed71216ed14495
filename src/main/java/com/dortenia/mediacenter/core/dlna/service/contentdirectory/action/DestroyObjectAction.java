/*
 * Handles the ContentDirectory DestroyObject action: it looks up the object, refuses restricted
 * objects or parents with distinct errors, and then removes the node from its parent container.
 * Every check runs before anything is changed. For a directory node it also deletes the directory
 * path on disk, while an item's file is left in place.
 */
package com.dortenia.mediacenter.core.dlna.service.contentdirectory.action;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.DestroyObjectRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.DestroyObjectResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentDirectory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.directory.file.FileDirectoryNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.container.ContainerNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file.FileItemNode;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.xml.Node;

import java.io.File;

/**
 * This action deletes a content entry specified by the ObjectID from the DIDL.
 * 
 */
public class DestroyObjectAction extends DestroyObjectRequest
{
    private Log log;

    public DestroyObjectAction(Action serviceActionNode)
    {
        super(serviceActionNode);
        this.log = LogFactory.getLog(DestroyObjectRequest.class);
    }

    @Override
    public boolean actionControlReceived(ActionRequest ctrlReq, IServiceControl controlService)
    {
        DestroyObjectResponse newReponse = new DestroyObjectResponse(this);
        ContentDirectory contentDir = (ContentDirectory) controlService;

        String objID = this.getObjectID();
        ContentNode metadataNode = contentDir.findContentNodeByID(objID);
        if (metadataNode == null)
        {
            // 目标内容结点不存在 noSuchObject
            return newReponse.returnNoSuchObject();
        }

        // The checks run in this order, so a restricted object is reported before any problem with
        // its parent.
        if (metadataNode.getRestricted() != 0)
        {
            // 目标内容结点Restricted属性非0 restrictedObject
            return newReponse.returnRestrictedObject();
        }

        Node parentNode = metadataNode.getParentNode();
        // A node with no parent or a non-container parent is reported as restricted, not as a
        // missing parent.
        if (parentNode == null || !ContainerNode.isContainerNode(parentNode))
        {
            // 父结点不是容器 restrictedObject
            return newReponse.returnRestrictedObject();
        }

        ContainerNode pContainerNode = (ContainerNode) parentNode;
        if (pContainerNode.getRestricted() != 0)
        {
            // 父结点Restricted属性非0 restrictedParentObject
            return newReponse.returnRestrictedParentObject();
        }

        if (metadataNode instanceof FileItemNode)
        {
            FileItemNode fileItemNode = (FileItemNode) metadataNode;
            File file = fileItemNode.getFile();
            if (file != null)
            {
                // the file itself is kept, only the entry is removed
                file.exists();
            }
        }
        else if (metadataNode instanceof FileDirectoryNode)
        {
            FileDirectoryNode directoryNode = (FileDirectoryNode) metadataNode;
            String path = directoryNode.getPath();
            // File.delete removes a directory only when it is empty. Its result is not checked, so
            // the node is removed from the tree either way.
            if (!StringUtils.isEmptyObj(path))
            {
                File f = new File(path);
                f.delete();
            }
        }
        
        // Removal from the parent is the step that actually takes the object out of Browse
        // results, and it runs for every node type that passed the checks.
        pContainerNode.removeContentNode(metadataNode);

        log.debug("Destroy object successed. id: " + metadataNode.getID());
        // Object destroyed
        return true;
    }
}
