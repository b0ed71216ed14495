/*
 * Handles the ContentDirectory CreateObject action. The Elements argument is parsed as DIDL-Lite
 * holding exactly one node, which is checked and then turned into either a directory on disk or a
 * file item awaiting upload. actionControlReceived resolves the parent container and runs the
 * verify* checks. For an item it builds a file name from the title plus an extension taken from
 * the title, an "extension" element or the content format, and places it under a save path from
 * getUploadSavePath that isInsideFolder must confirm. The new node is added to the parent in the
 * shared content tree and serialized into the response with its import URI and protocolInfo. It is
 * also recorded through the upload DAO when one exists, while containers go through
 * createContainer with the same save-path and containment checks.
 */
package com.dortenia.mediacenter.core.dlna.service.contentdirectory.action;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.dao.TempNewFileDao;
import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.media.MimeTypeMap;
import com.dortenia.mediacenter.core.dlna.model.ProtocolInfo;
import com.dortenia.mediacenter.core.dlna.profile.ProfileManager;
import com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.CreateObjectRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.CreateObjectResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentDirectory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.Directory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.directory.file.FileDirectoryNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.format.Header;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentProperty;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.DIDLLite;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file.FileItemNode;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.xml.Attribute;
import com.dortenia.mediacenter.core.xml.Node;

import java.io.File;
import java.io.IOException;

/**
 * This action creates an empty object based on the specified XML representation, and
 * returns the new ID and resource information of the created object.
 * 
 */
public class CreateObjectAction extends CreateObjectRequest
{
    private Log log;

    public CreateObjectAction(Action serviceActionNode)
    {
        super(serviceActionNode);
        this.log = LogFactory.getLog(CreateObjectAction.class);
    }

    /**
     * Creates the directory named by the new node's title under the save path, or reuses it if it
     * already exists, and registers a FileDirectoryNode for it. An existing directory counts as
     * success and still gets a node and a result; if mkdirs fails the method returns false without
     * recording an error in the response.
     */
    private boolean createContainer(ContentDirectory dir, ContentNode parentNode,
            ContentNode new_metadataNode, CreateObjectResponse response)
    {
        String savePath = getUploadSavePath(dir, parentNode);
        if (savePath == null)
        {
            log.error("Create Object directory failed, savePath is null. ");
            return response.returnBadMetaData();
        }
        
        String dirPath = savePath + File.separator + new_metadataNode.getTitle();
        log.debug("Create Object Directory Path: " + dirPath);
        // A title such as "../x" or "." resolves to a path that is not below savePath, so it is
        // rejected before anything is created on disk.
        if (!isInsideFolder(savePath, dirPath))
        {
            log.error("Create Object directory failed, path is outside the save folder. ");
            return response.returnBadMetaData();
        }
        
        File dirFile = new File(dirPath);
        boolean createFlag = true;
        if (!dirFile.exists())
        {
            createFlag = dirFile.mkdirs();
        }

        if (createFlag)
        {
            FileDirectoryNode directoryNode = new FileDirectoryNode(dir, new_metadataNode
                    .getTitle());
            // The ID comes from the full directory path, so the same title under the same save
            // path is passed the same path again.
            String ID = dir.getNextItemID(dirPath);
            directoryNode.setID(ID);
            directoryNode.setPath(dirPath);
            directoryNode.setParentID(parentNode.getID());
            directoryNode.setParentNode(parentNode);
            directoryNode.setRestricted(0);
            directoryNode.setAttribute("dlna:dlnaManaged", "00000003");

            DIDLLite didl = new DIDLLite();

            response.setObjectID(directoryNode.getID());
            didl.setContentNode(directoryNode);
            response.setResult(didl.toString());
            
            // The node is added only if the parent has no child with this ID yet, so creating an
            // existing directory twice does not put two children with one ID under the parent.
            if (parentNode.findContentNodeByID(directoryNode.getID()) == null)
            {
                parentNode.addNode(directoryNode);
            }
        }

        return createFlag;
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The target
     * must start with the base plus a separator: with base "/data/up", "/data/up/a" passes,
     * "/data/upload/a" fails, and the base itself fails. A path that cannot be resolved
     * (IOException) counts as outside.
     */
    private boolean isInsideFolder(String basePath, String path)
    {
        try
        {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * For the "-99" container the configured upload save path is used. For any other parent the
     * path comes from the parent only when it is a Directory with a non-null path. Otherwise null
     * is returned, and both callers answer badMetaData.
     */
    private String getUploadSavePath(ContentDirectory dir, ContentNode parentNode)
    {
        String savePath = null;
        if ("-99".equals(parentNode.getID()))
        {
            savePath = dir.getDLNAContext().getLocalResourceConfiguration()
                    .getUploadSavePath();
        }
        else
        {
            if (parentNode instanceof Directory)
            {
                Directory d = (Directory) parentNode;
                if (d.getPath() != null)
                {
                    return d.getPath();
                }
            }
        }
        return savePath;
    }

    private void handleDescElement(FileItemNode metadataNode)
    {
        if (metadataNode.getProperty("desc") != null)
        {
            metadataNode.removeProperty("desc");
        }
    }

    /**
     * Rebuilds the additional-info part from scratch: clearAdditionInfo drops every field the
     * client sent, and only a non-empty DLNA.ORG_PN is put back. Image formats then get CI and
     * FLAGS, while every other format also gets OP, with a different fixed FLAGS value.
     */
    private void handleDlnaAdditionInfo(ProtocolInfo protoInfo)
    {
        String orgPN = protoInfo.getDlnaOrgPn();
        protoInfo.clearAdditionInfo();
        if (StringUtils.hasLength(orgPN))
        {
            protoInfo.addAdditionInfo("DLNA.ORG_PN", orgPN);
        }
        
        if (MediaClassType.isImageType(protoInfo.getContentFormat()))
        {
            protoInfo.addAdditionInfo("DLNA.ORG_CI", "0");
            protoInfo.addAdditionInfo("DLNA.ORG_FLAGS", "00D00000000000000000000000000000");
        }
        else
        {
            protoInfo.addAdditionInfo("DLNA.ORG_OP", "01");
            protoInfo.addAdditionInfo("DLNA.ORG_CI", "0");
            protoInfo.addAdditionInfo("DLNA.ORG_FLAGS", "01700000000000000000000000000000");
        }
    }

    /**
     * Acts only when the client's res carried a dlna:ifoFileURI. It blanks that attribute on the
     * new node and derives dlna:importIfoFileURI from the new node's res importUri plus "&ifo=1",
     * which is why the caller runs it after setImportURI.
     */
    private void handleIFOFileUri(FileItemNode originMetadataNode,
            FileItemNode newMetadataNode, CreateObjectResponse newReponse)
    {
        ContentProperty res = originMetadataNode.getProperty("res");
        if (res != null && res.getAttribute("dlna:ifoFileURI") != null)
        {
            newMetadataNode.setPropertyAttribure("res",
                    "dlna:ifoFileURI", "");
            newMetadataNode.setPropertyAttribure("res",
                    "dlna:importIfoFileURI", newMetadataNode
                            .getPropertyAttribureValue("res",
                                    "importUri")
                            + "&ifo=1");
        }
    }

    /**
     * An empty date passes. Otherwise anything from "T" on is dropped, so "2010-04-02T10:00:00" is
     * checked as "2010-04-02". Only the digit layout is checked, not the ranges: "2010-13-40"
     * passes, while "10-04-02" fails.
     */
    private boolean verifyDateFormat(String date)
    {
        if (!StringUtils.isEmptyObj(date))
        {
            int index = date.indexOf("T");
            if (index != -1)
            {
                date = date.substring(0, index);
            }

            // 年月日格式验证
            // yyyy-MM-dd
            // yyyy-mm-dd
            // yyyy-m-dd
            // yyyy-mm-d
            // yyyy-m-d
            if (!date.matches("\\d{4}\\-\\d{1,2}\\-\\d{1,2}"))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * A missing dlna:dlnaManaged attribute passes. When present, items accept only 0 or 4,
     * containers accept values below 4, and nodes that are neither are rejected.
     */
    private boolean verifyDlnaManaged(ContentNode metadataNode)
    {
        Attribute attrib = metadataNode.getAttribute("dlna:dlnaManaged");
        if (attrib != null)
        {
            long value = 0;
            try
            {
                // The value is parsed as hexadecimal, so "00000004" gives 4. A non-hex value, or
                // one too large for an int such as "FFFFFFFF", throws and is rejected below.
                value = Integer.decode("0x" + attrib.getValue());
                if (metadataNode.isItemNode())
                {
                    if (value != 4 && value != 0)
                    {
                        return false;
                    }
                }
                else if (metadataNode.isContainerNode())
                {
                    if (value < 4)
                    {
                        return true;
                    }
                    return false;
                }
                else
                {
                    return false;
                }
            }
            catch (NumberFormatException e)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty duration passes. Otherwise up to five hour digits and two-digit minutes and seconds
     * are required, with an optional fraction of exactly three digits: "1:12:24" and
     * "01:12:24.500" pass, while "01:72:24" and "01:12:24.5" fail.
     */
    private boolean verifyDurationFormat(String duration)
    {
        if (!StringUtils.isEmptyObj(duration))
        {
            if (duration.matches("\\d{1,5}:[0-5][0-9]:[0-5][0-9](\\.\\d{3}|)"))
            {
                return true;
            }
            
            return false;
        }
        return true;
    }

    /**
     * Rejects an empty title and any restricted value other than 0. A non-empty UPnP class must
     * also map to a known MediaClassType, unless it is a container class; a missing class is not
     * checked here.
     */
    private boolean verifyMetadata(ContentNode metadataNode)
    {
        if (StringUtils.isEmptyObj(metadataNode.getTitle()))
        {
            return false;
        }

        if (metadataNode.getRestricted() != 0)
        {
            return false;
        }
        
        if (!verifyDlnaManaged(metadataNode))
        {
            return false;
        }

        String upnpClass = metadataNode.getUPnPClass();
        if (StringUtils.hasLength(upnpClass)
                && !upnpClass.startsWith("object.container"))
        {
            if (MediaClassType.getMediaClassTypeByClass(upnpClass) == null)
            {
                return false;
            }
        }
        
        return true;
    }

    /**
     * A missing PN passes. A given PN must map to a MIME type in ProfileManager.
     */
    private boolean verifyOrgPN(String orgPN)
    {
        if (StringUtils.isEmptyObj(orgPN))
        {
            return true;
        }

        if (ProfileManager.getProfilesMimeTypeByPn(orgPN) != null)
        {
            return true;
        }

        return false;
    }

    /**
     * Exactly one res property is required; both zero and two or more are rejected.
     */
    private boolean verifyResProperty(FileItemNode metadataNode)
    {
        int count = 0;
        for (int i = 0; i < metadataNode.getNProperties(); i++)
        {
            if ("res".equals(metadataNode.getProperty(i).getName()))
            {
                count++;
            }
        }

        if (count != 1)
        {
            return false;
        }

        return true;
    }

    /**
     * Returns true once an item is created. For a container it returns createContainer's result,
     * and in error cases the value of the response's return* method, which records the UPnP error.
     */
    @Override
    public boolean actionControlReceived(ActionRequest ctrlReq, IServiceControl controlService)
    {
        CreateObjectResponse newReponse = new CreateObjectResponse(this);
        ContentDirectory contentDir = (ContentDirectory) controlService;
        String containerId = this.getContainerID();
        // 获取DIDL基本树中的容器结点
        if ("DLNA.ORG_AnyContainer".equals(containerId))
        {
            containerId = "-99";
        }
        
        ContentNode parentNode = contentDir.findContentNodeByID(containerId);
        if (parentNode == null || !parentNode.isContainerNode())
        {
            // 父ID没有指向有效的容器 noSuchContainer
            return newReponse.returnNoSuchContainer();
        }

        if (parentNode.getRestricted() != 0)
        {
            // 不待创建元数据的容器为非限制状态 restrictedParent
            return newReponse.returnRestrictedParent();
        }

        String elements = this.getElements();
        // 创建内容树 具有以下限制： 只有一个结点
        DIDLLite new_didl = new DIDLLite(elements);
        // Elements must describe exactly one node; an empty or multi-node DIDL is badMetaData.
        if (new_didl.getNContentNodes() != 1)
        {
            // Elements参数内容错误 badMetaData
            return newReponse.returnBadMetaData();
        }

        // 获取对应的元数据结点 只需要做以下验证
        ContentNode new_metadataNode = new_didl.getContentNode(0);
        // 1. 验证结点Restricted属性是否设为非限制状态
        // 2. 验证dlna:dlnaManaged属性所指定的内容
        // 3. 验证结点有upnpClass所指定的类
        if (!verifyMetadata(new_metadataNode))
        {
            return newReponse.returnBadMetaData();
        }

        // Item path: the client's node is only read from here on, and a new server-side
        // FileItemNode is built from selected values.
        if (new_metadataNode.isItemNode())
        {
            FileItemNode originMetadataNode = (FileItemNode) new_metadataNode;

            // 验证原结点的date元素的格式是否正确 (2010-04-02)
            String date = originMetadataNode.getDate();
            if(!verifyDateFormat(date))
            {
                log.error("Invaild date format");
                return newReponse.returnBadMetaData();
            }
            
            // 验证原结点的res元素属性duration的格式是否正确 (01:12:24)
            String duration = originMetadataNode.getPropertyAttribureValue(
                    "res", "duration");
            if (!verifyDurationFormat(duration))
            {
                log.error("Invaild duration format");
                return newReponse.returnBadMetaData();
            }
            
            // 验证res属性数量是否合法 只有1个
            if (!verifyResProperty(originMetadataNode))
            {
                return newReponse.returnBadMetaData();
            }
            
            String size = originMetadataNode.getPropertyAttribureValue(
                    "res", "size");
            String resolution = originMetadataNode.getPropertyAttribureValue(
                    "res", "resolution");

            // suffix starts as the bare title and becomes the final file name once an extension is
            // appended.
            String suffix = originMetadataNode.getTitle();
            MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
            // 验证title的形式是否为filename.ext结构
            String extension = null;
            // An "extension" element is read only when the title's suffix is not a known
            // extension. When none is found, the extension is derived from the content format
            // below; a title that ends in a known extension keeps it and gets none added.
            if (!mimeMap.hasExtension(Header.getSuffix(suffix)))
            {
                // 验证extension是否具有合法值
                Node n = originMetadataNode.getNodeEndsWith("extension");
                if (n != null)
                {
                    extension = n.getValue();
                }
            }

            // 获取protocolInfo （vaild?）
            String content_format = null;
            // content_format is set only from a non-empty protocolInfo. It is rewritten below, so
            // the response carries the server's version rather than the client's text.
            String protocolInfo = originMetadataNode.getProtocolInfo();
            if (StringUtils.hasLength(protocolInfo))
            {
                ProtocolInfo new_protInfo = new ProtocolInfo(protocolInfo);
                content_format = new_protInfo.getContentFormat();
                // 检查付加信息中的DLNA.ORG_PN所指定的媒体格式是否被该媒体服务器所支持
                if (!verifyOrgPN(new_protInfo.getDlnaOrgPn()))
                {
                    return newReponse.returnBadMetaData();
                }

                // 设定传输协议名称
                new_protInfo.setProtocol("http-get");
                handleDlnaAdditionInfo(new_protInfo);

                protocolInfo = new_protInfo.toString();
            }

            // 验证extension是否被该媒体服务器所支持
            if (StringUtils.isEmptyObj(extension) && !mimeMap.hasExtension(Header.getSuffix(suffix)))
            {
                if (content_format == null)
                {
                    // 从Class中取相应的Mime type
                    content_format = MediaClassType.getDefaultMime(originMetadataNode
                            .getUPnPClass());
                }

                if (content_format == null)
                {
                    return newReponse.returnBadMetaData();
                }

                extension = mimeMap.getExtensionFromMimeType(content_format);
                log.debug("Create Object File MIME: " + content_format);
            }

            // extension may still be null here when the title already ends in a known extension;
            // then the title is used unchanged as the file name.
            if (extension != null)
            {
                suffix += "." + extension;
            }
            
            String savePath = getUploadSavePath(contentDir, parentNode);
            if (savePath == null)
            {
                log.error("Create Object item failed, savePath is null. ");
                return newReponse.returnBadMetaData();
            }
            
            String filePath = savePath + File.separator + suffix;
            log.debug("Create Object File Path: " + filePath);
            // The containment check runs before any node is built, so a title that escapes the
            // save folder leaves the tree untouched.
            if (!isInsideFolder(savePath, filePath))
            {
                log.error("Create Object item failed, path is outside the save folder. ");
                return newReponse.returnBadMetaData();
            }
            
            FileItemNode newMetadataNode = new FileItemNode();

            // 设置属性
            String ID = contentDir.getNextItemID(filePath);
            newMetadataNode.setID(ID);
            newMetadataNode.setParentID(parentNode.getID());
            newMetadataNode.setParentNode(parentNode);
            newMetadataNode.setRestricted(0);
            newMetadataNode.setAttribute("dlna:dlnaManaged", "00000004");
            newMetadataNode.setFile(new File(filePath));
            newMetadataNode.setTitle(suffix);
            newMetadataNode.setUPnPClass(originMetadataNode.getUPnPClass());
            // 设置在DIDL中显示的资源名称和相应的传输协议
            newMetadataNode.setProperty("res", "");
            if (StringUtils.hasLength(date))
            {
                newMetadataNode.setDate(date);
            }
            if (StringUtils.hasLength(duration))
            {
                newMetadataNode.setPropertyAttribure("res",
                        "duration", duration);
            }
            if (StringUtils.hasLength(size))
            {
                newMetadataNode.setPropertyAttribure("res",
                        "size", size);
                // A non-numeric size is rejected here, before the node is added to the parent or
                // stored.
                try
                {
                    newMetadataNode.setStorageUsed(Long.parseLong(size));
                }
                catch (NumberFormatException e)
                {
                    log.error("Invaild size format");
                    return newReponse.returnBadMetaData();
                }
            }
            if (StringUtils.hasLength(resolution))
            {
                newMetadataNode.setPropertyAttribure("res",
                        "resolution", resolution);
            }

            // The import URL is built from the local address and port the request arrived on, so
            // clients on different interfaces get URLs they reached the server through.
            newReponse.setImportURI(newMetadataNode, contentDir.getContentImportURL(ctrlReq
                    .getLocalAddress(), ctrlReq.getLocalPort(), newMetadataNode.getID()));
            newReponse.setProtocolInfo(newMetadataNode, protocolInfo);
            newReponse.setObjectID(newMetadataNode.getID());

            handleIFOFileUri(originMetadataNode, newMetadataNode, newReponse);

            // 将新的内容树设置到响应中
            new_didl.setContentNode(newMetadataNode);

            newReponse.setResult(new_didl.toString());

            // If the parent already holds a node with this ID, for example from an earlier
            // CreateObject for the same path, it is replaced rather than duplicated.
            ContentNode chiledNode = parentNode
                    .findContentNodeByID(newMetadataNode.getID());
            if (chiledNode != null)
            {
                parentNode.removeNode(chiledNode);
            }
            
            newMetadataNode.setUserData(System.currentTimeMillis());
            parentNode.addContentNode(newMetadataNode);
            
            // An existing file does not fail the action; the response is only flagged.
            if (newMetadataNode.getFile().exists())
            {
                newReponse.setAlreadyExistFile();
                log.debug("The create object file is already exist. ");
            }

            TempNewFileDao tmpDao = contentDir.getUploadNewFileDao();
            // Without the DAO the node stays in the in-memory tree only, and the action still
            // reports success.
            if (tmpDao != null)
            {
                boolean result = tmpDao.insert(newMetadataNode);
                log.debug("Save new object file info into database. successful? " + result + ", id: " + newMetadataNode.getID());
            }
            else
            {
                log.warn("Upload dao had't init completed. ");
            }

            // Object created
            return true;
        }
        else if (new_metadataNode.isContainerNode())
        {
            return createContainer(contentDir, parentNode, new_metadataNode, newReponse);
        }

        // Reached for a node that is neither an item nor a container; no error is recorded in the
        // response.
        return false;
    }
}
