package com.dortenia.mediacenter.dlna.dmu;

import com.dortenia.mediacenter.core.dlna.AsyncTaskCallback;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.CreateObjectResponse;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.dlna.dmp.impl.DMPContextWrapper;
import com.dortenia.mediacenter.dlna.dmp.model.ContainerItem;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;
import com.dortenia.mediacenter.dlna.model.DeviceItem;

import java.io.File;

/**
 * The uploader role: it creates folders and objects on a remote server (CreateObject) and sends
 * local files or remote media into them. Without a container the server's
 * DLNA.ORG_AnyContainer is used. The results come to the callbacks.
 */
public abstract class DigitalMediaUploader extends DMPContextWrapper {

    public abstract void createContainer(String title, Device device,
            AsyncTaskCallback<ContainerItem> callback);

    public abstract void createContainer(String title, ContainerItem containerItem,
            Device device, AsyncTaskCallback<ContainerItem> callback);

    public abstract void createContainer(String title, DeviceItem deviceItem,
            AsyncTaskCallback<ContainerItem> callback);

    public abstract void createContainer(String title, ContainerItem containerItem,
            DeviceItem deviceItem, AsyncTaskCallback<ContainerItem> callback);

    /**
     * The first of two steps: creates the file's object; enqueueUpload then sends the file.
     */
    public abstract void createMediaItem(File file, Device device,
            AsyncTaskCallback<CreateObjectResponse> callback);

    public abstract void createMediaItem(File file, DeviceItem deviceItem,
            AsyncTaskCallback<CreateObjectResponse> callback);

    public abstract void createMediaItem(File file, ContainerItem containerItem, Device device,
            AsyncTaskCallback<CreateObjectResponse> callback);

    public abstract void createMediaItem(File file, ContainerItem containerItem,
            DeviceItem deviceItem, AsyncTaskCallback<CreateObjectResponse> callback);

    /**
     * Queues the file for the import URI of the created object.
     *
     * @return whether it was queued
     */
    public abstract boolean enqueueUpload(File file, Device device,
            CreateObjectResponse createObjectResponse);

    public abstract boolean enqueueUpload(File file, DeviceItem deviceItem,
            CreateObjectResponse createObjectResponse);

    /**
     * Creates the object and queues the upload; the callback gets whether it was queued.
     */
    public abstract void upload(File file, Device device, AsyncTaskCallback<Boolean> callback);

    public abstract void upload(File file, ContainerItem containerItem, Device device,
            AsyncTaskCallback<Boolean> callback);

    public abstract void upload(File file, DeviceItem deviceItem,
            AsyncTaskCallback<Boolean> callback);

    public abstract void upload(File file, ContainerItem containerItem, DeviceItem deviceItem,
            AsyncTaskCallback<Boolean> callback);

    public abstract void upload(MediaItem mediaItem, Device device,
            AsyncTaskCallback<Boolean> callback);

    public abstract void upload(MediaItem mediaItem, ContainerItem containerItem, Device device,
            AsyncTaskCallback<Boolean> callback);

    public abstract void upload(MediaItem mediaItem, DeviceItem deviceItem,
            AsyncTaskCallback<Boolean> callback);

    public abstract void upload(MediaItem mediaItem, ContainerItem containerItem,
            DeviceItem deviceItem, AsyncTaskCallback<Boolean> callback);
}
