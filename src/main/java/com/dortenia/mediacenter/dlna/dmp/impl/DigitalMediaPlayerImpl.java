/*
 * Implements the media-player side of DLNA on top of a DLNAControlpoint that the constructor
 * creates and sets to DMP mode: it discovers devices, browses and searches content directories,
 * and manages event subscriptions. Devices are looked up by UDN in the shared DeviceCache. The
 * DeviceItem overloads therefore resolve a Device first and report a missing one by calling the
 * callback with null and -1. Browse and search requests are built as action requests and passed to
 * scheduleActionRequest, some from inside scheduleTask; subscriptions and SSDP searches are
 * scheduled the same way. start, stop and restart are synchronized, and a multipart request
 * interceptor is added each time the control point starts successfully.
 */
package com.dortenia.mediacenter.dlna.dmp.impl;

import com.dortenia.mediacenter.common.util.Assert;
import com.dortenia.mediacenter.core.dlna.AsyncTaskCallback;
import com.dortenia.mediacenter.core.dlna.DLNAContext;
import com.dortenia.mediacenter.core.dlna.DLNAContextWrapper;
import com.dortenia.mediacenter.core.dlna.DLNAControlpoint;
import com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.BrowseRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.SearchRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.BrowseResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.SearchResponse;
import com.dortenia.mediacenter.core.http.HttpRequestHandlerResolver;
import com.dortenia.mediacenter.core.http.interceptor.MultiPartRequestInterceptor;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.core.upnp.DeviceCache;
import com.dortenia.mediacenter.core.upnp.Service;
import com.dortenia.mediacenter.core.upnp.device.DeviceChangeListener;
import com.dortenia.mediacenter.core.upnp.event.EventListener;
import com.dortenia.mediacenter.dlna.dmp.DigitalMediaPlayer;
import com.dortenia.mediacenter.dlna.dmp.model.ObjectIdentity;
import com.dortenia.mediacenter.dlna.dmp.model.RootIdentity;
import com.dortenia.mediacenter.dlna.model.DeviceItem;

public class DigitalMediaPlayerImpl extends DLNAContextWrapper implements
        DigitalMediaPlayer
{

    /** DLNA开发包控制点 */
    private DLNAControlpoint controlpoint;

    /**
     * <默认构造函数>
     */
    public DigitalMediaPlayerImpl()
    {
        // Passes a null context; one can be set later through attchContext, which also hands it to
        // the control point.
        this(null);
    }

    /**
     * <构造函数>
     * @param context the context
     */
    public DigitalMediaPlayerImpl(final DLNAContext context)
    {
        super(context);

        // The control point is built here, then given the same context passed to super, so wrapper
        // and control point start in step.
        this.controlpoint = new DLNAControlpoint();

        // 设置为DMP模式
        this.controlpoint.setNMPRMode(false);
        // 设置DLNA应用上下文
        this.controlpoint.setDLNAContext(context);
    }

    /** {@inheritDoc} */
    @Override
    public void addDeviceChangeListener(final DeviceChangeListener listener)
    {
        assertControlpointNotNull();
        getControlpoint().addDeviceChangeListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void addEventListener(final EventListener eventListener)
    {
        this.controlpoint.addEventListener(eventListener);
    }

    /**
     * 挂载应用上下文
     */
    @Override
    public void attchContext(DLNAContext context)
    {
        // Updates both the wrapper's context and the control point's; updating only super would
        // leave the control point on the old context.
        super.attchContext(context);
        this.controlpoint.setDLNAContext(context);
    }

    /** {@inheritDoc} */
    @Override
    public void browseDirectChildren(final Device device,
            final ObjectIdentity id,
            final AsyncTaskCallback<BrowseResponse> callback)
    {
        // A device whose friendly name contains the text checked below gets a request count of
        // 1000; every other device gets 0, which a UPnP ContentDirectory treats as a request for
        // all children.
        String friendlyName = device.getFriendlyName();
        int count = 0;
        if (friendlyName != null && friendlyName.indexOf("Serviio") != -1)
        {
            count = 1000;
        }
        browseDirectChildren(device, id, 0, count, null, null, callback);
    }

    /** {@inheritDoc} */
    @Override
    public void browseDirectChildren(final DeviceItem deviceItem,
            final ObjectIdentity identity,
            final AsyncTaskCallback<BrowseResponse> callback)
    {
        Device device = getDevice(deviceItem);
        if (device == null)
        {
            // Unknown device: the callback runs at once on the calling thread with a null response
            // and -1, and no request is sent.
            callback.onCompleted(null, -1);
        }
        else
        {
            browseDirectChildren(device, identity, callback);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void browseDirectChildren(final Device device,
            final ObjectIdentity id, final int startIndex,
            final int requestCount, final String filter,
            final String sortCriteria,
            final AsyncTaskCallback<BrowseResponse> callback)
    {

        // Arguments are checked on the caller's thread, so bad input fails here rather than inside
        // the scheduled task; a requestCount of 0 passes.
        Assert.notNull(device, "device can not be null. ");
        Assert.notNull(id, "id can not be null. ");
        Assert.isTrue(startIndex >= 0, "startIndex can not be negative. ");
        Assert.isTrue(requestCount >= 0, "requestCount can not be negative. ");

        // 过滤条件
        final String tFilter = filter == null ? "*" : filter;
        // 排序条件
        final String tSortCaiteria = sortCriteria == null ? "" : sortCriteria;

        // The request is built inside the scheduled task from final values captured at call time,
        // with a null filter already turned into '*' and a null sort into an empty string.
        scheduleTask(new Runnable()
        {
            @Override
            public void run()
            {
                // 构造Browse请求参数
                BrowseRequest request = new BrowseRequest(device);

                request.setObjectID(id.getId());
                request.setBrowseFlag("BrowseDirectChildren");
                request.setStartingIndex(startIndex);
                request.setRequestedCount(requestCount);
                request.setFilter(tFilter);
                request.setSortCriteria(tSortCaiteria);
                // The identity and the time the task ran are stored on the request as user data
                // and timestamp for whoever handles the response.
                request.setRequestUserData(id);
                request.setRequestTimestamp(System.currentTimeMillis());

                scheduleActionRequest(request, callback);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void browseDirectChildren(final DeviceItem deviceItem,
            final ObjectIdentity identity, final int startIndex,
            final int requestCount, final String filter,
            final String sortCriteria,
            final AsyncTaskCallback<BrowseResponse> callback)
    {

        Device device = getDevice(deviceItem);
        if (device == null)
        {
            callback.onCompleted(null, -1);
        }
        else
        {
            browseDirectChildren(device, identity, startIndex, requestCount,
                    filter, sortCriteria, callback);
        }

    }

    /** {@inheritDoc} */
    @Override
    public void browseMetaData(final Device device, final ObjectIdentity id,
            final AsyncTaskCallback<BrowseResponse> callback)
    {
        Assert.notNull(device, "device can not be null. ");
        Assert.notNull(id, "id can not be null. ");

        // 构造Browse请求参数
        BrowseRequest request = new BrowseRequest(device);

        request.setObjectID(id.getId());
        // BrowseMetadata asks for the object itself, so the range is fixed to start 0 and count 1
        // with every property ('*'). No sort criteria are set, and unlike direct children the
        // request is scheduled straight from the caller's thread.
        request.setBrowseFlag("BrowseMetadata");
        request.setStartingIndex(0);
        request.setRequestedCount(1);
        request.setFilter("*");

        scheduleActionRequest(request, callback);
    }

    /** {@inheritDoc} */
    @Override
    public void browseMetaData(final DeviceItem deviceItem,
            final ObjectIdentity identity,
            final AsyncTaskCallback<BrowseResponse> callback)
    {
        Device device = getDevice(deviceItem);
        if (device == null)
        {
            callback.onCompleted(null, -1);
        }
        else
        {
            browseMetaData(device, identity, callback);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void browseRootChildren(final Device device,
            final AsyncTaskCallback<BrowseResponse> callback)
    {
        // The root is addressed by a RootIdentity and then follows the same request-count rule as
        // any other container.
        browseDirectChildren(device, new RootIdentity(), callback);
    }

    /** {@inheritDoc} */
    @Override
    public void browseRootChildren(final DeviceItem biDirecationalItem,
            final AsyncTaskCallback<BrowseResponse> callback)
    {
        Device device = getDevice(biDirecationalItem);
        if (device == null)
        {
            callback.onCompleted(null, -1);
        }
        else
        {
            browseRootChildren(device, callback);
        }
    }

    // -----------------------------------------------------------------------------
    // DigitalMediaPlayer
    // -----------------------------------------------------------------------------

    /** {@inheritDoc} */
    @Override
    public DLNAControlpoint getControlpoint()
    {
        return this.controlpoint;
    }

    /** {@inheritDoc} */
    @Override
    public Device getDevice(final DeviceItem deviceItem)
    {
        // A null item yields null, which the DeviceItem overloads turn into the null/-1 callback.
        if (deviceItem == null)
        {
            return null;
        }
        else
        {
            return getDevice(deviceItem.getUdn());
        }
    }

    /** {@inheritDoc} */
    @Override
    public Device getDevice(final String udn)
    {
        // Reads the process-wide DeviceCache, so the result depends on what discovery has stored
        // and on whether removeAllDevice has cleared it.
        return DeviceCache.getInstance().getDeviceByUDN(udn);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isRunning()
    {
        return this.controlpoint.isRunning();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSubscribed(final Service service)
    {
        return this.controlpoint.isSubscribed(service);
    }

    /** {@inheritDoc} */
    @Override
    public void queryMediaContent(final Device device,
            final ObjectIdentity identity, final int startIndex,
            final int requestCount, final String searchCaiteria,
            final String filter, final String sortCriteria,
            final AsyncTaskCallback<SearchResponse> callback)
    {
        Assert.notNull(device, "device can not be null. ");
        Assert.notNull(identity, "id can not be null. ");
        Assert.isTrue(startIndex >= 0, "startIndex can not be negative. ");
        Assert.isTrue(requestCount >= 0, "requestCount can not be negative. ");

        // Only the filter is defaulted to '*'; searchCaiteria and sortCriteria go into the request
        // as given, even when null, and the request is scheduled without scheduleTask.
        String tFilter = filter == null ? "*" : filter;

        SearchRequest request = new SearchRequest(device);
        request.setContainerID(identity.getId());
        request.setStartingIndex(startIndex);
        request.setRequestedCount(requestCount);
        request.setSearchCriteria(searchCaiteria);
        request.setFilter(tFilter);
        request.setSortCriteria(sortCriteria);

        scheduleActionRequest(request, callback);
    }

    /**
     * 清空所有的设备
     */
    @Override
    public void removeAllDevice()
    {
        // Clears the cache shared by every user of DeviceCache, not just devices this player
        // found.
        DeviceCache.getInstance().clearCache();
    }

    /** {@inheritDoc} */
    @Override
    public void removeDeviceChangeListener(final DeviceChangeListener listener)
    {
        assertControlpointNotNull();
        getControlpoint().removeDeviceChangeListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void removeEventListener(final EventListener eventListener)
    {
        this.controlpoint.removeEventListener(eventListener);
    }

    /** {@inheritDoc} */
    @Override
    public synchronized boolean restart()
    {
        // Stops unconditionally and ignores that result, then starts; the interceptor is added
        // only after a successful start.
        this.controlpoint.stop();

        boolean result = this.controlpoint.start();
        if (result)
        {
            this.controlpoint.addRequestInterceptor(new MultiPartRequestInterceptor());
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public void search()
    {
        // Uses an MX of 3, the SSDP upper bound in seconds that devices may wait before answering.
        search(3);
    }

    /**
     * 设置控制点的HTTP请求处理器解析器
     */
    public void setHandlerResolver(final HttpRequestHandlerResolver handlerResolver)
    {
        this.controlpoint.setHandlerResolver(handlerResolver);
    }

    /** {@inheritDoc} */
    @Override
    public synchronized boolean start()
    {
        // Already running counts as success and adds no second interceptor; otherwise the
        // interceptor is added only when start succeeds.
        if (!isRunning())
        {
            boolean result = this.controlpoint.start();
            if (result)
            {
                this.controlpoint.addRequestInterceptor(new MultiPartRequestInterceptor());
            }
            return result;
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized boolean stop()
    {
        // Stopping an idle player returns true without touching the control point.
        if (isRunning())
        {
            return this.controlpoint.stop();
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void subscribe(final Service service, final long duration)
    {
        // Runs on a scheduled task, so this returns before the control point has subscribed, and
        // isSubscribed may still be false right after.
        scheduleTask(new Runnable()
        {
            @Override
            public void run()
            {
                controlpoint.subscribe(service, duration);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void unsubscribe(final Service service)
    {

        scheduleTask(new Runnable()
        {
            @Override
            public void run()
            {
                controlpoint.unsubscribe(service);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void search(final int mx)
    {
        // Searches for upnp:rootdevice, the SSDP target that root devices answer.
        search("upnp:rootdevice", mx);
    }

    /**
     * <p>
     * 断言检测控制点
     * </p>
     */
    private void assertControlpointNotNull()
    {
        if (this.controlpoint == null)
        {
            throw new IllegalStateException(
                    "you must first specify the value of the controlpoint object");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void search(final String searchTarget, final int mx)
    {
        scheduleTask(new Runnable()
        {
            @Override
            public void run()
            {
                // Checked inside the task, so the exception surfaces on the scheduler's thread
                // rather than to the caller.
                assertControlpointNotNull();
                getControlpoint().search(searchTarget, mx);
            }
        });
    }
}
