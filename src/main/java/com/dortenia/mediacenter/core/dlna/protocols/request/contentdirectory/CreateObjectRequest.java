package com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory;

import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.media.MimeTypeMap;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.CreateObjectResponse;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.DIDLLite;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.container.ContainerNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file.FileItemNode;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.core.util.MonitorFileUtil;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;

import java.io.File;

/**
 * Request for CreateObject: the parent container and the DIDL-Lite of the new object. The
 * elements are built from a local file, a media item or a folder title; the object has no id
 * yet, is not restricted and has the set container as its parent, so set the container first.
 */
public class CreateObjectRequest extends BaseActionRequest
{
    public CreateObjectRequest(Action action)
    {
        super(action);
    }

    public CreateObjectRequest(Device device)
    {
        super(device, "CreateObject");
    }

    @Override
    protected BaseActionResponse createResponse()
    {
        return new CreateObjectResponse();
    }

    /**
     * The MIME type of the file's extension, or null when the extension is unknown.
     */
    public static String getMimeType(File file)
    {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MonitorFileUtil.getSuffix(file.getName()));
    }

    public String getContainerID()
    {
        return getArgumentValue("ContainerID");
    }

    public void setContainerID(String id)
    {
        setArgumentValue("ContainerID", id);
    }

    public String getElements()
    {
        return getArgumentValue("Elements");
    }

    private void setElements(ContentNode node)
    {
        node.setID("");
        node.setParentID(getContainerID());
        node.setRestricted(0);
        DIDLLite didl = new DIDLLite();
        didl.setContentNode(node);
        setArgumentValue("Elements", didl.toString());
    }

    /**
     * An item for the file: its name without the extension as title (the server adds the
     * extension of the type), the class and protocolInfo of its type, and its size.
     */
    public void setElements(File file)
    {
        String mimeType = getMimeType(file);
        String name = file.getName();
        int index = name.lastIndexOf('.');

        FileItemNode node = new FileItemNode();
        node.setTitle((index > 0) ? name.substring(0, index) : name);
        if (mimeType != null)
        {
            node.setUPnPClass(MediaClassType.getDefaultObjectClass(mimeType));
        }
        node.setResource("", "http-get:*:" + ((mimeType == null) ? "*" : mimeType) + ":*");
        node.setPropertyAttribure("res", "size", Long.toString(file.length()));
        setElements(node);
    }

    /**
     * An item with the media item's metadata and resource attributes.
     */
    public void setElements(MediaItem mediaItem)
    {
        setElements(mediaItem.covertToItemNode());
    }

    /**
     * A storage folder with this title.
     */
    public void setContainerElements(String title)
    {
        ContainerNode node = new ContainerNode();
        node.setTitle(title);
        node.setUPnPClass("object.container.storageFolder");
        setElements(node);
    }
}
