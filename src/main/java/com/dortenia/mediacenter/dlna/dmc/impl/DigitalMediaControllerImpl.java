/*
 * Sends UPnP AVTransport and RenderingControl actions to one target renderer that is chosen
 * through setTargetDevice. Each public action builds a request, marks it keep-alive or not, and
 * hands it with a numeric action type to scheduleActionRequest. That method either passes the
 * request to the async callback, posts it on the shared ActionRequest connection under a lock, or
 * posts it directly. The shared connection is closed whenever the target device changes and before
 * stop and exit. Local files are registered with the control point as resource nodes keyed by a
 * path-derived UUID, then offered to the renderer through a URL built from the device's interface
 * address and the control point's HTTP port.
 */
package com.dortenia.mediacenter.dlna.dmc.impl;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.Assert;
import com.dortenia.mediacenter.core.dlna.AsyncTaskCallback;
import com.dortenia.mediacenter.core.dlna.DLNAControlpoint;
import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.enumeration.ServiceType;
import com.dortenia.mediacenter.core.dlna.enumeration.WriteStatus;
import com.dortenia.mediacenter.core.dlna.media.MimeTypeMap;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.BaseAVTransportRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.CommonControlPlayRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.GetPositionInfoRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.GetTransportInfoRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.SetAVTransportURIRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.GetAllAvailableTransformsRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.GetAllowedTransformsRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.GetMuteRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.GetTransformsRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.GetVolumeRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.SetMuteRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.SetTransformsRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.SetVolumeRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.CommonControlPlayResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.GetPositionInfoResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.GetTransportInfoResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.SetAVTransportURIResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetAllAvailableTransformsResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetAllowedTransformsResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetMuteResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetTransformsResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetVolumeResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.SetMuteResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.SetTransformsResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.SetVolumeResponse;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.DIDLLite;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file.FileItemNode;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.net.HostInterface;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.core.upnp.Service;
import com.dortenia.mediacenter.core.upnp.StateVariable;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.dlna.dmc.DigitalMediaController;
import com.dortenia.mediacenter.dlna.dmc.SeekMode;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;
import com.dortenia.mediacenter.dlna.model.DeviceItem;

import java.io.File;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DigitalMediaControllerImpl extends DigitalMediaController
{
    /** 最小KeepAlive请求有效周期 */
    private final static int MIN_KEEP_ALIVE_TIME = 14000;

    /** 最大保界的缓存数量 */
    private final static int MAX_RETAIN_CACHE = 50;

    /** 记录 */
    public Log logger = LogFactory.getLog(DigitalMediaControllerImpl.class);

    /** 是否连接畅通 */
    private boolean isKeepAlive = true;

    /** 最后一次KeepAlive请求的时间 */
    private long lastKeepAliveRequestTime;

    /** 最后的Action请求 */
    private ActionRequest ctrlActionRequest;

    /**
     * The uri argument is the action name, such as "Play" or "Seek"; the request inherits the
     * current keep-alive flag and the default instance ID.
     */
    private CommonControlPlayRequest buildCtrlRequest(Device device, String uri)
    {
        // 通用控制参数
        CommonControlPlayRequest request = new CommonControlPlayRequest(device,
                uri);
        request.setKeepAliveRequest(isKeepAlive);
        request.setDefaultInstanceID();
        return request;
    }

    private void closeActionRequest()
    {
        // Reads the field once into a local, so the null check and the close act on the same
        // object; clearing the field makes the next keep-alive request open a fresh connection.
        HTTPRequest ctrlActionRequest = this.ctrlActionRequest;
        if (ctrlActionRequest != null)
        {
            ctrlActionRequest.close();
            this.ctrlActionRequest = null;
        }
    }

    /**
     * Hashes the path with MD5 and feeds the digest to UUID.nameUUIDFromBytes, so the same path
     * always yields the same id string; path.getBytes uses the platform default charset.
     */
    private String createUUID(String path)
    {
        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance("MD5");
            md.update(path.getBytes());
            UUID uuid = UUID.nameUUIDFromBytes(md.digest());
            path = uuid.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
        }

        // If MD5 is unavailable the path itself is returned and used as the id.
        return path;
    }

    private BaseActionResponse execActionRequest(BaseActionRequest request,
            int actionType)
    {
        // 发起紧急请求
        if (actionType != 10 && actionType != 11)
        {
            getControlpoint().setUrgentRequesting(true);
        }
        BaseActionResponse response = request.post();
        getControlpoint().setUrgentRequesting(false);
        return response;
    }

    private BaseActionResponse execKeepAliveActionRequest(
            BaseActionRequest request)
    {
        // All keep-alive requests share ctrlActionRequest, so this lock keeps two requests from
        // using the connection at the same time.
        synchronized (this)
        {
            getControlpoint().setUrgentRequesting(true);
            if (this.ctrlActionRequest == null)
            {
                this.ctrlActionRequest = new ActionRequest();
            }
            request.setActionRequest(this.ctrlActionRequest);
            BaseActionResponse response = request.post();
            // 链接失败,重新执行
            if (!response.isSuccessed())
            {
                // 关闭原有的Socket
                closeActionRequest();
                // 再执行一次
                this.ctrlActionRequest = new ActionRequest();
                request.setActionRequest(this.ctrlActionRequest);
                response = request.post();
                logger.error("Action request failed, retry do it. ");
            }
            // getTransportInfo reads this timestamp to decide whether its own request needs to be
            // keep-alive.
            this.lastKeepAliveRequestTime = System.currentTimeMillis();
            getControlpoint().setUrgentRequesting(false);
            return response;
        }
    }

    private String getLocalResourceURI(Device targetDevice,
            DLNAControlpoint controlpoint, FileItemNode node)
    {
        // 获取当前设备的网络接口地址
        if (targetDevice == null)
        {
            return null;
        }
        String address = targetDevice.getInterfaceAddress();
        if (address == null)
        {
            address = HostInterface.getFirstUsableAddress();
        }
        String uri = "http://" + address + ":"
                + controlpoint.getHTTPPort();
        uri += "/localresource/" + node.getID();
        return uri;
    }

    /**
     * Dispatch order matters. A registered callback wins, and the method returns null, so callers
     * in async mode get no synchronous response. Without a callback, keep-alive requests go
     * through the locked shared connection, and all others are posted directly.
     */
    private BaseActionResponse scheduleActionRequest(BaseActionRequest request,
            int actionType)
    {
        // Only logs when no device is set; dispatch still continues afterwards.
        validateNullDevice();

        // Read once into a local so the null check and the hand-off use the same callback.
        AsyncTaskCallback<BaseActionResponse> callback = this.callback;
        if (callback != null)
        {
            scheduleActionRequest(request, actionType, callback);
            return null;
        }

        // 对于KeepAlive请求,需要同步控制
        if (request.isKeepAliveRequest())
        {
            return execKeepAliveActionRequest(request);
        }

        // 发起紧急请求
        return execActionRequest(request, actionType);
    }

    /**
     * Returns true, after logging, when no target device has been set; getMaxVolume uses this to
     * return -1.
     */
    private boolean validateNullDevice()
    {
        if (device == null)
        {
            logger.error("device is null, Must call setTargetDevice before. ");
            return true;
        }
        return false;
    }

    @Override
    public CommonControlPlayResponse exitPlayer()
    {
        // The shared connection is closed first, and the request is forced to non-keep-alive.
        // Without a callback it is therefore posted directly as type 18, with the urgent flag
        // raised.
        closeActionRequest();
        BaseActionRequest request = buildCtrlRequest(device, "X_Exit");
        request.setKeepAliveRequest(false);
        return (CommonControlPlayResponse) scheduleActionRequest(request, 18);
    }

    @Override
    public GetAllAvailableTransformsResponse getAllAvailableTransforms()
    {
        BaseActionRequest request = new GetAllAvailableTransformsRequest(device);
        // 通用控制参数
        request.setKeepAliveRequest(isKeepAlive);
        return (GetAllAvailableTransformsResponse) scheduleActionRequest(
                request, 15);
    }

    @Override
    public GetAllowedTransformsResponse getAllowedTransforms()
    {
        GetAllowedTransformsRequest request = new GetAllowedTransformsRequest(
                device);
        // 通用控制参数
        request.setKeepAliveRequest(isKeepAlive);
        request.setDefaultInstanceID();

        return (GetAllowedTransformsResponse) scheduleActionRequest(request, 14);
    }

    @Override
    public int getMaxVolume()
    {
        // Reads the maximum of the Volume state variable's allowed range from the RenderingControl
        // service description, with no network action. For example, a maximum of "100" gives 100;
        // a missing device, service or variable, or a non-numeric maximum, gives -1.
        if (validateNullDevice())
        {
            return -1;
        }
        Service service = device
                .getService(ServiceType.RenderingControl.getId());
        if (service != null)
        {
            StateVariable sv = service.getStateVariable("Volume");
            if (sv != null)
            {
                String maxValue = sv.getAllowedValueRange().getMaximum();
                try
                {
                    return Integer.parseInt(maxValue);
                } catch (NumberFormatException e)
                {
                    return -1;
                }
            }
        }
        return -1;
    }

    @Override
    public GetMuteResponse getMute()
    {
        GetMuteRequest request = new GetMuteRequest(device);
        // 通用控制参数
        request.setKeepAliveRequest(isKeepAlive);
        request.setDefaultInstanceID();
        // Mute is queried on the "Master" channel, as getVolume, setMute and setVolume also do.
        request.setChannel("Master");
        return (GetMuteResponse) scheduleActionRequest(request, 12);
    }

    @Override
    public GetPositionInfoResponse getPositionInfo()
    {
        // Position Info参数
        BaseAVTransportRequest request = new GetPositionInfoRequest(device);
        request.setDefaultInstanceID();
        return (GetPositionInfoResponse) scheduleActionRequest(request, 11);
    }

    @Override
    public GetTransformsResponse getTransforms()
    {
        GetTransformsRequest request = new GetTransformsRequest(device);
        // 通用控制参数
        request.setKeepAliveRequest(isKeepAlive);
        request.setDefaultInstanceID();
        return (GetTransformsResponse) scheduleActionRequest(request, 16);
    }

    @Override
    public GetTransportInfoResponse getTransportInfo()
    {
        GetTransportInfoRequest request = new GetTransportInfoRequest(device);
        // 设置KeepAlive请求,判断上次发起时间
        long time = System.currentTimeMillis() - lastKeepAliveRequestTime;
        if (time > MIN_KEEP_ALIVE_TIME)
        {
            // 通用控制参数
            request.setKeepAliveRequest(isKeepAlive);
        }
        request.setDefaultInstanceID();

        return (GetTransportInfoResponse) scheduleActionRequest(request, 10);
    }

    @Override
    public GetVolumeResponse getVolume()
    {
        GetVolumeRequest request = new GetVolumeRequest(device);
        // 通用控制参数
        request.setKeepAliveRequest(isKeepAlive);
        request.setDefaultInstanceID();
        request.setChannel("Master");
        return (GetVolumeResponse) scheduleActionRequest(request, 8);
    }

    @Override
    public CommonControlPlayResponse next()
    {
        BaseActionRequest request = buildCtrlRequest(device, "Next");
        return (CommonControlPlayResponse) scheduleActionRequest(request, 7);
    }

    @Override
    public CommonControlPlayResponse pause()
    {
        BaseActionRequest request = buildCtrlRequest(device, "Pause");
        return (CommonControlPlayResponse) scheduleActionRequest(request, 3);
    }

    @Override
    public CommonControlPlayResponse play()
    {
        CommonControlPlayRequest request = buildCtrlRequest(device, "Play");
        // Speed "1" requests normal-rate playback.
        request.setSpeed("1");
        return (CommonControlPlayResponse) scheduleActionRequest(request, 2);
    }

    @Override
    public CommonControlPlayResponse previous()
    {
        BaseActionRequest request = buildCtrlRequest(device, "Previous");
        return (CommonControlPlayResponse) scheduleActionRequest(request, 6);
    }

    @Override
    public CommonControlPlayResponse seek(SeekMode seekMode, String target)
    {
        CommonControlPlayRequest request = buildCtrlRequest(device, "Seek");
        // The unit comes from the SeekMode, and the target string must be in the form that unit
        // expects.
        request.setUnit(seekMode.getMode());
        request.setTarget(target);
        return (CommonControlPlayResponse) scheduleActionRequest(request, 5);
    }

    @Override
    public SetAVTransportURIResponse setAVTransportURI(MediaItem mediaItem)
    {
        // Converts the media item to a content node and reuses the item's own resource URL as the
        // transport URI.
        return setAVTransportURI(mediaItem.covertToItemNode(),
                mediaItem.getResourceURL());
    }

    @Override
    public SetAVTransportURIResponse setAVTransportURI(URL url)
    {
        // No title or type, size 0 and duration 0; the URL must still be http or the call fails
        // immediately.
        return setAVTransportURI(url, null, null, 0, 0);
    }

    @Override
    public SetAVTransportURIResponse setAVTransportURI(File file)
    {
        // A duration of -1 means no duration attribute is written, since only positive values are
        // added.
        return setAVTransportURI(file, -1);
    }

    @Override
    public SetAVTransportURIResponse setAVTransportURI(File file, int duration)
    {
        // The id depends only on the absolute path, so sending the same file again reuses its
        // cached node instead of creating a new one.
        String id = createUUID(file.getAbsolutePath());
        DLNAControlpoint controlpoint = getControlpoint();
        Assert.notNull(controlpoint, "'controlpoint' can not be null. ");
        FileItemNode node = (FileItemNode) controlpoint
                .getLocalResourceById(id);
        // Only files not yet registered get a node; a cached node keeps the metadata it was first
        // built with, including its duration.
        if (node == null)
        {
            node = new FileItemNode();

            String name = file.getName();
            String upnpClass = null;
            String protocolInfo = null;
            // 获取文件名扩展名
            int index = name.lastIndexOf(".");
            // index > 0 skips names that start with their only dot. "movie.mp4" gives ext "mp4",
            // and a known type yields protocolInfo "http-get:*:<mime>:*". An unknown or missing
            // extension leaves both the class and protocolInfo null.
            if (index > 0)
            {
                String ext = name.substring(index + 1);
                // 类型转换
                if (MimeTypeMap.getSingleton().hasExtension(ext))
                {
                    // 根据文件扩展名获取Mime-Type
                    String mimeType = MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(ext);
                    upnpClass = MediaClassType.getDefaultObjectClass(mimeType);
                    protocolInfo = "http-get:*:" + mimeType + ":*";
                }
            }
            // 赋值相关参数
            node.setID(id);
            node.setFile(file);
            node.setTitle(name);
            node.setUPnPClass(upnpClass);
            node.setPropertyAttribure("res", "protocolInfo", protocolInfo);
            // Size is the file length in bytes, written as a decimal string.
            node.setPropertyAttribure("res", "size", file.length() + "");
            // 资源是否只读
            node.setRestricted(0);
            if (duration > 0)
            {
                node.setPropertyAttribure("res", "duration", duration + "");
            }
            // The oldest entries are trimmed with the limit of 50 before the new node is added, so
            // the cache is pruned on each new file.
            controlpoint.removeOldestLocalResource(MAX_RETAIN_CACHE);
            controlpoint.addLocalResource(node);
        }
        // 获取本地资源的获取地址
        String currentURI = getLocalResourceURI(device, controlpoint, node);
        return setAVTransportURI(node, currentURI);
    }

    @Override
    public SetMuteResponse setMute(boolean isChecked)
    {
        SetMuteRequest request = new SetMuteRequest(device);
        // 通用控制参数
        request.setKeepAliveRequest(isKeepAlive);
        request.setDefaultInstanceID();
        request.setChannel("Master");
        request.setMute(isChecked);
        return (SetMuteResponse) scheduleActionRequest(request, 13);
    }

    @Override
    public void setTargetDevice(Device device)
    {
        // The shared connection belonged to the previous device, so it is closed after switching
        // targets; the other two overloads do the same.
        super.setTargetDevice(device);
        closeActionRequest();
    }

    @Override
    public void setTargetDevice(DeviceItem targetDeviceItem)
    {
        super.setTargetDevice(targetDeviceItem);
        closeActionRequest();
    }

    @Override
    public void setTargetDevice(String udn)
    {
        super.setTargetDevice(udn);
        closeActionRequest();
    }

    @Override
    public SetTransformsResponse setTransforms(String channel, String value)
    {
        SetTransformsRequest request = new SetTransformsRequest(device);
        // 通用控制参数
        request.setKeepAliveRequest(isKeepAlive);
        request.setDefaultInstanceID();
        request.setTransform(channel, value);
        return (SetTransformsResponse) scheduleActionRequest(request, 17);
    }

    @Override
    public SetVolumeResponse setVolume(int volume)
    {
        SetVolumeRequest request = new SetVolumeRequest(device);
        // 通用控制参数
        request.setKeepAliveRequest(isKeepAlive);
        request.setDefaultInstanceID();
        request.setChannel("Master");
        request.setDesiredVolume(volume);
        return (SetVolumeResponse) scheduleActionRequest(request, 9);
    }

    @Override
    public CommonControlPlayResponse stopPlay()
    {
        // Like exitPlayer: it closes the shared connection and sends Stop as a direct,
        // non-keep-alive request of type 4.
        closeActionRequest();
        BaseActionRequest request = buildCtrlRequest(device, "Stop");
        request.setKeepAliveRequest(false);
        return (CommonControlPlayResponse) scheduleActionRequest(request, 4);
    }

    @Override
    public SetAVTransportURIResponse setAVTransportURI(URL url, String title,
            String upnpClass, long size, int duration)
    {
        // Any scheme other than "http", including "https", fails at once. A registered callback
        // gets the failed response with type 1, and the response is also returned, unlike the null
        // that scheduleActionRequest returns in async mode.
        String protocol = url.getProtocol();
        if (!"http".equals(protocol))
        {
            SetAVTransportURIResponse response = new SetAVTransportURIResponse();
            response.setSuccessed(false);
            AsyncTaskCallback<BaseActionResponse> callback = this.callback;
            if (callback != null)
            {
                callback.onCompleted(response, 1);
            }
            logger.debug("Url is not start with 'http'. " + url.toString());
            return response;
        }
        String currentURI = url.toString();
        // 创建流处理对象
        FileItemNode node = new FileItemNode();
        // The stream node is not registered with the control point, so fixed ids of "-1" are used
        // for the node and its parent.
        node.setID("-1");
        node.setParentID("-1");
        node.setTitle(title);
        // The upnpClass argument is used as a MIME type: it is mapped through
        // getDefaultObjectClass and placed into protocolInfo, as the file path does with its MIME
        // type; when it is null, the video class is the default.
        if (upnpClass != null)
        {
            node.setUPnPClass(MediaClassType.getDefaultObjectClass(upnpClass));
        }
        else
        {
            node.setUPnPClass(MediaClassType.VIDEO.getDefaultObjectClass());
        }
        node.setStorageUsed(size);
        node.setWriteStatus(WriteStatus.NOT_WRITABLE.getValue());
        node.setRestricted(0);
        // The res URI and protocolInfo are attached to the metadata only when a type is given; the
        // CurrentURI argument carries the URL in either case.
        if(upnpClass != null)
        {
            node.setResource(currentURI, "http-get:*:" + upnpClass + ":*");
        }
        // Duration is always written here, even when it is 0.
        node.setPropertyAttribure("res", "duration", duration + "");
        logger.debug(node.toString());
        return setAVTransportURI(node, currentURI);
    }

    /**
     * Wraps the node in DIDL-Lite and sends it as CurrentURIMetaData with type 1. The request is
     * not marked keep-alive, so without a callback it is posted directly with the urgent flag
     * raised.
     */
    private SetAVTransportURIResponse setAVTransportURI(FileItemNode node,
            String URI)
    {
        // 获方塞入的媒体信息描述信息
        DIDLLite meta = new DIDLLite();
        meta.setContentNode(node);
        String uriMetaData = meta.toString();
        SetAVTransportURIRequest request = new SetAVTransportURIRequest(device);
        request.setDefaultInstanceID();
        request.setCurrentURI(URI);
        request.setCurrentURIMetaData(uriMetaData);
        return (SetAVTransportURIResponse) scheduleActionRequest(request, 1);
    }

}
