/*
 * Uploads media to a remote device: each operation sends a CreateObject request to the device,
 * under a given parent container or the DLNA.ORG_AnyContainer default. For uploads, the import URI
 * in the response is handed with the source to the transfer component, which carries out the
 * actual data transfer. Work runs on an executor created in start and shut down in stop; before
 * start or after stop, scheduleTask hands it to the parent instead. Overloads that take a
 * DeviceItem resolve it with getDevice and delegate to the Device forms. Every callback here
 * receives -1 as its second argument, while enqueueUpload answers synchronously with a boolean.
 */
package com.dortenia.mediacenter.dlna.dmu.impl;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.Assert;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.common.util.ThreadPoolTaskExecutor;
import com.dortenia.mediacenter.core.dlna.AsyncTaskCallback;
import com.dortenia.mediacenter.core.dlna.media.MediaParser;
import com.dortenia.mediacenter.core.dlna.model.ProtocolInfo;
import com.dortenia.mediacenter.core.dlna.profile.ProfileParserContext;
import com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.CreateObjectRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.CreateObjectResponse;
import com.dortenia.mediacenter.core.http.HttpWatchRequest;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.dlna.dmp.model.ContainerItem;
import com.dortenia.mediacenter.dlna.dmp.model.ContentItem;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;
import com.dortenia.mediacenter.dlna.dmt.DigitalMediaTransfer;
import com.dortenia.mediacenter.dlna.dmu.DigitalMediaUploader;
import com.dortenia.mediacenter.dlna.model.DeviceItem;

import java.io.File;
import java.io.InputStream;
import java.util.Vector;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 数字媒体资源上传描述文件。
 */
public class DigitalMediaUploaderImpl extends DigitalMediaUploader {
    private Log                    logger             = LogFactory.getLog(DigitalMediaUploaderImpl.class);
    
    /**
     * Set only through setDigitalMediaTransfer. The upload paths use it without a null check, so
     * it must be set before any upload runs; inside the tasks a missing value ends as a false
     * result.
     */
    private DigitalMediaTransfer   digitalMediaTransfer;
    
    /**
     * Null until start runs. scheduleTask checks both null and shutdown before using it.
     */
    private ThreadPoolExecutor     uploadTaskExecutor;
    
    private HttpWatchRequest createHttpRequest(InputStream inputStream, long contentLength, String filePath, HttpWatchRequest.IWatchListener listener) {
        HttpWatchRequest httpWatchRequest = new HttpWatchRequest();
        httpWatchRequest.setWatchListener(listener);
        httpWatchRequest.setContentLength(contentLength);
        httpWatchRequest.setContentInputStream(inputStream);
        httpWatchRequest.setMethod("POST");
        httpWatchRequest.setTransferEncoding("chunked");
        httpWatchRequest.setHeader("Accept", "*/*");
        httpWatchRequest.setHeader("User-Agent", "DLNADOC/1.50");
        httpWatchRequest.setContentType("application/x-www-form-urlencoded");
        httpWatchRequest.setHeader("Cache-Control", "no-store,no-cache");
        httpWatchRequest.setHeader("Pragma", "no-cache");
        return httpWatchRequest;
    }
    
    @Override
    public void createContainer(String title, Device device, AsyncTaskCallback<ContainerItem> callback) {
        // A null parent container makes the task fall back to the any-container default.
        createContainer(title, null, device, callback);
    }
    
    @Override
    public void createContainer(String title, ContainerItem containerItem, Device device, AsyncTaskCallback<ContainerItem> callback) {
        // 检查参数
        if (null == title || null == device) {
            // Bad arguments are reported at once on the caller's thread with a null container, and
            // no task is scheduled.
            logger.error("title can not be null and device can not be null. ");
            if (null != callback) {
                callback.onCompleted(null, -1);
            }
            return;
        } else {
            scheduleTask(new Runnable() {
                @Override
                public void run() {
                    // The request is built and posted inside the task, so the post never runs on
                    // the caller's thread.
                    CreateObjectRequest createObjectRequest = new CreateObjectRequest(device);
                    // 判断参数containerItem,决定是否先获取其ID,后使用
                    // 如果containerItem或containerId其中一个为空,则默认为DLNA.ORG_AnyContainer,例如:新建一个文件夹在创建文件夹foo...情况
                    if (null == containerItem || null == containerItem.getId()) {// 使用默认
                        createObjectRequest.setContainerID("DLNA.ORG_AnyContainer");
                    } else {// 使用父容器
                        createObjectRequest.setContainerID(containerItem.getId().getId());
                    }
                    createObjectRequest.setContainerElements(title);
                    ContainerItem containerItem_ret = null;
                    try {
                        CreateObjectResponse createObjectResponse = (CreateObjectResponse) createObjectRequest.post();
                        String result = createObjectResponse.getResult();
                        // Only the first parsed entry is looked at, and only if it is a
                        // ContainerItem. An empty result, a non-container entry or an exception
                        // all leave the result null.
                        Vector<ContentItem> contentItems = MediaParser.parseResult(result);
                        if (null != contentItems && contentItems.size() > 0) {
                            ContentItem contentItem = contentItems.get(0);
                            if (contentItem instanceof ContainerItem)
                                containerItem_ret = (ContainerItem) contentItem;
                        }
                    } catch (Exception e) {
                        logger.error("Create container failed. " + e.getMessage());
                    }
                    if (null != callback) {
                        // The callback runs whether or not creation worked, and a null container
                        // is the only sign of failure.
                        callback.onCompleted(containerItem_ret, -1);
                    }
                }
            });
        }
    }
    
    @Override
    public void createContainer(String title, DeviceItem deviceItem, AsyncTaskCallback<ContainerItem> callback) {
        createContainer(title, getDevice(deviceItem), callback);
    }
    
    @Override
    public void createContainer(String title, ContainerItem containerItem, DeviceItem deviceItem, AsyncTaskCallback<ContainerItem> callback) {
        createContainer(title, containerItem, getDevice(deviceItem), callback);
    }
    
    @Override
    public void createMediaItem(File file, Device device, AsyncTaskCallback<CreateObjectResponse> callback) {
        createMediaItem(file, null, device, callback);
    }
    
    @Override
    public void createMediaItem(File file, DeviceItem deviceItem, AsyncTaskCallback<CreateObjectResponse> callback) {
        createMediaItem(file, null, getDevice(deviceItem), callback);
    }
    
    @Override
    public void createMediaItem(File file, ContainerItem containerItem, Device device, AsyncTaskCallback<CreateObjectResponse> callback) {
        // 检查参数
        if (null == file || null == device) {
            logger.error("fileItem can not be null and device can not be null. ");
            if (null != callback) {
                // Failure is reported with an empty response rather than null, so callers must
                // look at its content, such as the import URI, and not test for null.
                callback.onCompleted(new CreateObjectResponse(), -1);
            }
            return;
        }
        scheduleTask(new Runnable() {
            @Override
            public void run() {
                CreateObjectRequest createObjectRequest = new CreateObjectRequest(device);
                // 判断参数containerItem,决定是否先获取其ID,后使用
                // 如果containerItem或containerId其中一个为空,则默认为DLNA.ORG_AnyContainer,例如:上传文件 foo...情况
                if (null == containerItem || null == containerItem.getId()) {// 使用默认
                    createObjectRequest.setContainerID("DLNA.ORG_AnyContainer");
                } else {// 使用父容器
                    createObjectRequest.setContainerID(containerItem.getId().getId());
                }
                createObjectRequest.setElements(file);
                CreateObjectResponse createObjectResponse;
                try {
                    createObjectResponse = (CreateObjectResponse) createObjectRequest.post();
                } catch (Exception e) {
                    logger.error("Create object failed. " + e.getMessage());
                    // An empty response is substituted so the callback never gets null even when
                    // the post throws.
                    createObjectResponse = new CreateObjectResponse();
                }
                if (null != callback) {
                    callback.onCompleted(createObjectResponse, -1);
                }
            }
        });
    }
    
    @Override
    public void createMediaItem(File file, ContainerItem containerItem, DeviceItem deviceItem, AsyncTaskCallback<CreateObjectResponse> callback) {
        createMediaItem(file, containerItem, getDevice(deviceItem), callback);
    }
    
    @Override
    public boolean enqueueUpload(File file, Device device, CreateObjectResponse createObjectResponse) {
        // 检查参数
        if (null == file || null == device || null == createObjectResponse) {
            logger.error("parameters can not be null. ");
            return false;
        }
        try {
            // A missing or empty import URI means there is nowhere to send the data, so false is
            // returned without queuing anything.
            String importURI = createObjectResponse.getImportURI();
            if (!StringUtils.hasLength(importURI)) {
                return false;
            }
            // The MIME type is worked out from the file itself. The queued upload is labelled with
            // the device's friendly name and receives no orgPn, unlike LocalUploadTask.
            String mimeType = CreateObjectRequest.getMimeType(file);
            // 添加上传请求
            return digitalMediaTransfer.upload(file, importURI, null, device.getFriendlyName(), mimeType);
        } catch (Exception e) {
            logger.error("Enqueue upload task failed. ", e);
            return false;
        }
    }
    
    @Override
    public boolean enqueueUpload(File file, DeviceItem deviceItem, CreateObjectResponse createObjectResponse) {
        return enqueueUpload(file, getDevice(deviceItem), createObjectResponse);
    }
    
    public void setDigitalMediaTransfer(DigitalMediaTransfer digitalMediaTransfer) {
        this.digitalMediaTransfer = digitalMediaTransfer;
    }
    
    @Override
    public boolean start() {
        // 初始化任务执行对象
        uploadTaskExecutor = new ThreadPoolTaskExecutor(0, 1, 1000);
        return super.start();
    }
    
    @Override
    public boolean stop() {
        if (null != uploadTaskExecutor) {
            // With ThreadPoolExecutor.shutdown, tasks already queued still run, but new ones are
            // refused. isShutdown then turns true, so scheduleTask falls back to the parent.
            uploadTaskExecutor.shutdown();
        }
        return super.stop();
    }
    
    @Override
    public void upload(File file, Device device, AsyncTaskCallback<Boolean> callback) {
        upload(file, null, device, callback);
    }
    
    @Override
    public void upload(File file, ContainerItem containerItem, Device device, AsyncTaskCallback<Boolean> callback) {
        // The file check runs on the caller's thread before the device check, so a missing file is
        // caught before any callback or scheduling.
        Assert.isTrue(file.isFile() && file.exists(), "fileItem is not file or not exists. ");
        if (null == device) {
            if (null != callback) {
                callback.onCompleted(false, -1);
            }
            return;
        }
        // Unlike createMediaItem, this task also queues the data transfer once the device answers
        // with an import URI.
        scheduleTask(new LocalUploadTask(file, containerItem, device, callback));
    }
    
    @Override
    public void upload(File file, ContainerItem containerItem, DeviceItem deviceItem, AsyncTaskCallback<Boolean> callback) {
        upload(file, containerItem, getDevice(deviceItem), callback);
    }
    
    @Override
    public void upload(File file, DeviceItem deviceItem, AsyncTaskCallback<Boolean> callback) {
        upload(file, getDevice(deviceItem), callback);
    }
    
    @Override
    public void upload(MediaItem mediaItem, Device device, AsyncTaskCallback<Boolean> callback) {
        upload(mediaItem, null, device, callback);
    }
    
    @Override
    public void upload(MediaItem mediaItem, ContainerItem containerItem, Device device, AsyncTaskCallback<Boolean> callback) {
        // 检查参数
        if (null == mediaItem || null == mediaItem.getResourceURL() || null == device) {
            logger.error("the 'resourceURL' property of mediaItem can not be null, device can not be null. ");
            if (null != callback) {
                callback.onCompleted(false, -1);
            }
            return;
        }
        // The task creates the object on the device and then queues the transfer from the resource
        // URL to the returned import URI.
        scheduleTask(new UploadTask(mediaItem, containerItem, device, callback));
    }
    
    @Override
    public void upload(MediaItem mediaItem, ContainerItem containerItem, DeviceItem deviceItem, AsyncTaskCallback<Boolean> callback) {
        upload(mediaItem, containerItem, getDevice(deviceItem), callback);
    }
    
    @Override
    public void upload(MediaItem mediaItem, DeviceItem deviceItem, AsyncTaskCallback<Boolean> callback) {
        upload(mediaItem, getDevice(deviceItem), callback);
    }
    
    /**
     * 上传执行器可用时在其中执行任务,否则交给父类调度。
     */
    @Override
    public void scheduleTask(Runnable runnable) {
        // A null executor (before start) or a shut-down one (after stop) both route to
        // super.scheduleTask, so tasks scheduled at those times still run, just on the parent's
        // scheduler.
        if ((null != uploadTaskExecutor) && (!uploadTaskExecutor.isShutdown())) {
            uploadTaskExecutor.execute(runnable);
        } else {
            super.scheduleTask(runnable);
        }
    }

    /**
     * 内部上传任务
     */
    private class UploadTask implements Runnable {
        MediaItem              mediaItem            = null;
        
        ContainerItem          containerItem        = null;
        
        Device                 device               = null;
        
        AsyncTaskCallback<Boolean> callback             = null;
        
        /**
         * Starts false and stays false unless the transfer component accepts the upload. The
         * finally block reads it, so every failure path must leave it false.
         */
        boolean                result               = false;
        
        public UploadTask(MediaItem mediaItem, ContainerItem containerItem, Device device, AsyncTaskCallback<Boolean> callback) {
            this.mediaItem = mediaItem;
            this.containerItem = containerItem;
            this.device = device;
            this.callback = callback;
        }
        
        @Override
        public void run() {
            // 执行任务
            try {
                // 发送创建对象请求
                CreateObjectRequest createObjectRequest = new CreateObjectRequest(device);
                // 判断参数containerItem,决定是否先获取其ID,后使用
                // 如果containerItem或containerId其中一个为空,则默认为DLNA.ORG_AnyContainer,例如:上传文件 foo...情况
                if (null == containerItem || null == containerItem.getId()) {// 使用默认
                    createObjectRequest.setContainerID("DLNA.ORG_AnyContainer");
                } else {// 使用父容器
                    createObjectRequest.setContainerID(containerItem.getId().getId());
                }
                createObjectRequest.setElements(mediaItem);
                CreateObjectResponse createObjectResponse = (CreateObjectResponse) createObjectRequest.post();
                // 获取返回的importUri
                String importURI = createObjectResponse.getImportURI();
                // A null or empty import URI means the device did not provide a target, and the
                // response code is logged for diagnosis.
                if (null == importURI || "".equals(importURI)) {
                    result = false;
                    logger.warn("Create object failed. code: " + createObjectResponse.getCode());
                } else {
                    logger.debug("Create object import uri: " + importURI);
                    // The parsed protocol info supplies the orgPn. If it is null, the dereference
                    // below throws, is caught, and the result is false.
                    ProtocolInfo protocolInfo = mediaItem.getParsedProtocolInfo();
                    // 添加上传请求,返回传输是否成功
                    result = digitalMediaTransfer.upload(mediaItem.getTitle(), mediaItem.getResourceURL(), importURI, null, device.getFriendlyName(), mediaItem.getMimeType(), protocolInfo.getDlnaOrgPn());
                }
            } catch (Exception e) {
                logger.error("Upload failed. " + e.getMessage());
                result = false;
            } finally {
                // Being in finally, the callback fires exactly once per run, whether creation
                // failed, the transfer was refused or an exception was thrown.
                if (null != callback) {
                    callback.onCompleted(result, -1);
                }
            }
        }
    }
    
    private class LocalUploadTask implements Runnable {
        File                   fileInfo             = null;
        
        ContainerItem          containerItem        = null;
        
        Device                 device               = null;
        
        AsyncTaskCallback<Boolean> callback             = null;
        
        boolean                result               = false;
        
        public LocalUploadTask(File fileInfo, ContainerItem containerItem, Device device, AsyncTaskCallback<Boolean> callback) {
            this.fileInfo = fileInfo;
            this.containerItem = containerItem;
            this.device = device;
            this.callback = callback;
        }
        
        @Override
        public void run() {
            // 执行任务
            try {
                // 发送创建对象请求
                CreateObjectRequest createObjectRequest = new CreateObjectRequest(device);
                // 判断参数containerItem,决定是否先获取其ID,后使用
                // 如果containerItem或containerId其中一个为空,则默认为DLNA.ORG_AnyContainer,例如:上传文件 foo...情况
                if (null == containerItem || null == containerItem.getId()) {// 使用默认
                    createObjectRequest.setContainerID("DLNA.ORG_AnyContainer");
                } else {// 使用父容器
                    createObjectRequest.setContainerID(containerItem.getId().getId());
                }
                createObjectRequest.setElements(fileInfo);
                CreateObjectResponse createObjectResponse = (CreateObjectResponse) createObjectRequest.post();
                // 获取返回的importUri
                String importURI = createObjectResponse.getImportURI();
                if (null == importURI || "".equals(importURI)) {
                    result = false;
                    logger.warn("Create object failed. code: " + createObjectResponse.getCode());
                } else {
                    // The flow matches UploadTask, except the source is a local file and the MIME
                    // type and orgPn are derived from it rather than read from a media item.
                    logger.debug("Local Create object import uri: " + importURI);
                    String mimeType = CreateObjectRequest.getMimeType(fileInfo);
                    // 根据Mimetype获取DlnaProfile
                    ProfileParserContext profileParserContext = new ProfileParserContext(mimeType);
                    // The default profile ID for the file's MIME type stands in for the orgPn that
                    // UploadTask reads from protocol info.
                    String dlnaOrgPN = profileParserContext.parseDefProfileIDByMimeType();
                    // 添加上传请求,返回传输是否成功
                    result = digitalMediaTransfer.upload(fileInfo, importURI, null, device.getFriendlyName(), mimeType, dlnaOrgPN);
                }
            } catch (Exception e) {
                logger.error("Upload failed. " + e.getMessage());
                result = false;
            } finally {
                if (null != callback) {
                    // Called from finally so the caller always gets one answer, false on any
                    // exception.
                    callback.onCompleted(result, -1);
                }
            }
        }
    }
    
}
