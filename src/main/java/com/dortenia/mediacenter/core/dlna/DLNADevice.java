/*
 * Wraps a UPnP device whose description is loaded from a template at construction and then served
 * over HTTP. The constructor loads the description, derives the UDN and keeps the template's
 * presentation URL; a LocalDeviceConfiguration then adds icons and device info to the same node
 * tree. Setting the service-control resolver binds every service in the device tree to a control
 * looked up by service ID. start() picks the host address, starts the base device and then starts
 * every bound service control; stop() and restart() undo that. Incoming HTTP requests go first to
 * a pluggable handler resolver and fall back to the base device.
 */
package com.dortenia.mediacenter.core.dlna;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.config.TemplateApplicator;
import com.dortenia.mediacenter.core.dlna.enumeration.DeviceType;
import com.dortenia.mediacenter.core.dlna.enumeration.ServiceType;
import com.dortenia.mediacenter.core.dlna.model.DeviceInfo;
import com.dortenia.mediacenter.core.dlna.model.IconInfo;
import com.dortenia.mediacenter.core.dlna.model.UDN;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.dlna.service.IServiceControlResolver;
import com.dortenia.mediacenter.core.http.HTTP;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.http.HttpRequestHandler;
import com.dortenia.mediacenter.core.http.HttpRequestHandlerResolver;
import com.dortenia.mediacenter.core.net.HostInterface;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.core.upnp.DeviceList;
import com.dortenia.mediacenter.core.upnp.Icon;
import com.dortenia.mediacenter.core.upnp.Service;
import com.dortenia.mediacenter.core.upnp.ServiceList;
import com.dortenia.mediacenter.core.upnp.device.InvalidDescriptionException;
import com.dortenia.mediacenter.core.util.SystemInfoUtils;
import com.dortenia.mediacenter.core.xml.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public abstract class DLNADevice extends Device implements Switchable
{
    /**
     * Shared by every instance; only the error paths of description loading and service binding
     * log through it.
     */
    public static Log logger = LogFactory.getLog(DLNADevice.class);

    /**
     * Must be set before requestExecute is called, because work is handed straight to this
     * context's scheduler.
     */
    private DLNAContext dlnaContext;

    private LocalDeviceConfiguration deviceConfiguration;

    /**
     * Set by start() to the first usable host address and returned by getInterfaceAddress(); null
     * until the device has been started.
     */
    private String mHostAddress = null;

    /**
     * Maps icon index strings ("0", "1", ...) to the icons built by setDeviceConfiguration, in the
     * order of the configured icon list.
     */
    private Map<String, Icon> iconDataMap = new HashMap<String, Icon>();

    private IServiceControlResolver mServiceControlResolver;

    private HttpRequestHandlerResolver mHandlerResolver;

    /**
     * Holds the presentation URL read from the description template before initialize() overwrites
     * it with "/presentation".
     */
    private String presentationURL = null;

    /**
     * Lets restart() stop service controls only after startServiceList has run, and is cleared
     * again by stopServiceList.
     */
    private boolean isStartServiceList;

    /**
     * Serializes building the description, since each call rewrites the URL base and the root
     * node's attributes before serializing them.
     */
    private final Object descriptionLock = new Object();

    public DLNADevice()
    {
        this(null);
    }

    /**
     * The description must be loaded before the configuration is applied, because icons are
     * attached to the loaded device node. initialize() calls the abstract
     * getDeviceDescriptionPath(), so a subclass's implementation runs before the subclass's own
     * fields are assigned and must not rely on them. A null configuration leaves the template's
     * values unchanged.
     */
    public DLNADevice(LocalDeviceConfiguration deviceConfiguration)
    {
        initialize();

        setDeviceConfiguration(deviceConfiguration);

    }

    public DLNAContext getDLNAContext()
    {
        return dlnaContext;
    }

    /**
     * Sets the URL base for the requesting host and serializes the description under the lock, so
     * two callers asking for different hosts cannot mix their outputs.
     */
    public String getDescriptionData(String host)
    {
        synchronized (descriptionLock)
        {
            updateURLBase(host);

            return this.toString();
        }
    }
    
    public LocalDeviceConfiguration getDeviceConfiguration()
    {
        return this.deviceConfiguration;
    }

    /**
     * Reads the "deviceURL" element that the description template is expected to carry;
     * initialize() uses it as the description URI and as the seed for the UDN.
     */
    public String getDeviceURI()
    {
        Node deviceNode = getDeviceNode();
        return deviceNode.getNodeValue("deviceURL");
    }

    public String getDeviceURI(Device sub)
    {
        Node subDeviceNode = sub.getDeviceNode();
        return subDeviceNode.getNodeValue("deviceURL");
    }

    public Icon getIcon(String iconName)
    {
        return iconDataMap.get(iconName);
    }

    @Override
    public String getInterfaceAddress()
    {
        return mHostAddress;
    }

    /**
     * Returns the presentation URL as read from the template. If the template had none, it falls
     * back to the current value, which is "/presentation" once initialize() has run.
     */
    public String getOriginPresentationURL()
    {
        if (presentationURL != null)
        {
            return presentationURL;
        }
        else
        {
            return getPresentationURL();
        }
    }

    /**
     * Linear search of this device's own service list (sub-devices are not searched); it returns
     * the first exact match, or null.
     */
    public Service getServiceByServiceId(String serviceId)
    {
        ServiceList serviceList = getServiceList();
        for (int n = 0, max = serviceList.size(); n < max; n++)
        {
            Service service = serviceList.getService(n);
            if (service.getServiceID().equals(serviceId))
            {
                return service;
            }
        }

        return null;
    }

    /**
     * Matches on the suffix of the service ID, so "ContentDirectory" finds
     * "urn:upnp-org:serviceId:ContentDirectory". If several IDs share that suffix, the first in
     * list order wins.
     */
    public Service getServiceByShortName(String shortTypeName)
    {
        ServiceList serviceList = getServiceList();
        for (int n = 0, max = serviceList.size(); n < max; n++)
        {
            Service service = serviceList.getService(n);
            if (service.getServiceID().endsWith(shortTypeName))
            {
                return service;
            }
        }

        return null;
    }

    public IServiceControl getServiceControl(String type)
    {
        return mServiceControlResolver.lookup(type);
    }

    /**
     * Does nothing unless an iconList element already exists; setDeviceConfiguration creates that
     * element before calling here.
     */
    private void addIcon(Icon icon)
    {
        Node rootNode = this.getDeviceNode();
        Node iconListNode = rootNode.getNode("iconList");
        if (iconListNode == null)
        {
            return;
        }

        Node iconNode = icon.getIconNode();
        iconListNode.addNode(iconNode);

    }

    public boolean isMediaRenderer()
    {
        return this.getDeviceType().startsWith(
                DeviceType.MediaRender.getType());
    }

    /**
     * Null-tolerant variant: a null device or a device with no type is reported as not a renderer
     * rather than failing.
     */
    public static boolean isMediaRenderer(DLNADevice dlnaDevice)
    {
        if (dlnaDevice == null || dlnaDevice.getDeviceType() == null)
        {
            return false;
        }

        return dlnaDevice.getDeviceType().startsWith(
                DeviceType.MediaRender.getType());
    }

    public boolean isMediaServer()
    {
        return this.getDeviceType().startsWith(DeviceType.MediaServer.getType());
    }

    public static boolean isMediaServer(DLNADevice dlnaDevice)
    {
        if (dlnaDevice == null || dlnaDevice.getDeviceType() == null)
        {
            return false;
        }

        return dlnaDevice.getDeviceType().startsWith(
                DeviceType.MediaServer.getType());
    }

    /**
     * A device counts as local only when its location URL's host is one of this machine's
     * addresses; a device with no location is treated as remote.
     */
    public static boolean isLocalDevice(Device device)
    {
        String locationURI = device.getLocation();
        if (locationURI != null)
        {
            String host = HTTP.getHost(locationURI);
            return HostInterface.isLocalAddress(host);
        }

        return false;
    }
    
    @Override
    public void httpRequestRecieved(HTTPRequest request)
    {
        // While the system is disabled, every request is answered with 200 OK and nothing is
        // dispatched.
        if (!SystemInfoUtils.isEnabled())
        {
            request.returnOK();
            return;
        }
        
        String uri = request.getURI();

        // Besides GET and HEAD, only requests whose URI contains "/importContent" are offered to
        // the handler resolver. Every other method goes straight to the base device.
        boolean isImportFile = (uri != null && uri.contains("/importContent"));
        if (mHandlerResolver != null
                && (request.isGetRequest() || request.isHeadRequest() || isImportFile))
        {
            HttpRequestHandler handler = mHandlerResolver.lookup(uri);
            if (handler != null)
            {
                // Handlers can read this device and the client's IP from the context under the
                // keys "dlna_device" and "remote_address".
                HttpContext httpContext = new BasicHttpContext(null);
                HTTPResponse response = new HTTPResponse();
                httpContext.setAttribute("dlna_device", this);
                httpContext.setAttribute("remote_address", request.getSocket()
                        .getSocket().getInetAddress().getHostAddress());

                // Starts as true, so a handler that throws still gets its response posted, with
                // status 500. When the handler returns false, nothing is posted here.
                boolean isSuccess = true;
                try
                {
                    isSuccess = handler.handle(request, response, httpContext);
                }
                catch (Exception e)
                {
                    response.setStatusCode(HTTPStatus.INTERNAL_SERVER_ERROR);
                }

                if (isSuccess)
                {
                    request.post(response);
                }

                // Closes the request body after a handled request, whether or not it succeeded;
                // any close error is ignored.
                try
                {
                    if (request.getContentInputStream() != null)
                    {
                        request.getContentInputStream().close();
                    }
                }
                catch (IOException e)
                {

                }
                return;
            }
        }

        // Reached when no handler applies. A 100-continue expectation is answered first, so the
        // client sends its body before the base device handles the request.
        if (request.is100Continue())
        {
            request.returnResponse(HTTPStatus.CONTINUE);
        }

        super.httpRequestRecieved(request);
    }

    @Override
    public void requestExecute(Runnable runnable)
    {
        dlnaContext.scheduleTask(runnable);
    }

    /**
     * Stops the service controls only if they were started. It then runs the full start(), which
     * also picks the host address again.
     */
    public boolean restart()
    {
        if(isStartServiceList)
        {
            stopServiceList();
        }
        
        return start();
    }

    public void setDLNAContext(DLNAContext dlnaContext)
    {
        this.dlnaContext = dlnaContext;
    }

    /**
     * Icon nodes and the icon map are rebuilt from scratch on each call; an empty icon list leaves
     * an empty iconList element. Icon i is served at "/icon/i" and stored under key "i".
     * Device-info fields overwrite the description only when they are non-empty, so blank fields
     * keep the template's values.
     */
    public void setDeviceConfiguration(LocalDeviceConfiguration deviceConfiguration)
    {
        if (deviceConfiguration == null)
        {
            return;
        }
        this.deviceConfiguration = deviceConfiguration;

        List<IconInfo> iconList = deviceConfiguration.getIconList();

        if (iconList != null)
        {
            Node deviceNode = this.getDeviceNode();
            Node iconListNode = deviceNode.getNode("iconList");
            if (iconListNode == null)
            {
                // Only a new, empty element is added here; addIcon looks it up again by name for
                // each icon.
                deviceNode.addNode(new Node("iconList"));
            }
            else
            {
                iconListNode.removeAllNodes();
            }
            iconDataMap.clear();

            for (int i = 0; i < iconList.size(); i++)
            {
                IconInfo info = iconList.get(i);
                Node iconNode = new Node("icon");
                Icon icon = new Icon(iconNode);
                icon.setMimeType(info.getMimeType());
                icon.setWidth(info.getWidth());
                icon.setHeight(info.getHeight());
                icon.setDepth(info.getDepth() + "");

                icon.setUserData(info.getData());

                icon.setURL("/icon/" + i);
                iconDataMap.put(i + "", icon);
                addIcon(icon);
            }// for
        }// if

        DeviceInfo deviceInfo = deviceConfiguration.getDeviceInfo();
        if (deviceInfo != null)
        {
            if (StringUtils.hasLength(deviceInfo.getFriendlyName()))
            {
                this.setFriendlyName(deviceInfo.getFriendlyName());
            }
            if (StringUtils.hasLength(deviceInfo.getManufacturer()))
            {
                this.setManufacture(deviceInfo.getManufacturer());
            }
            if (StringUtils.hasLength(deviceInfo.getManufacturerURL()))
            {
                this.setManufactureURL(deviceInfo.getManufacturerURL());
            }
            if (StringUtils.hasLength(deviceInfo.getModelDescription()))
            {
                this.setModelDescription(deviceInfo.getModelDescription());
            }
            if (StringUtils.hasLength(deviceInfo.getModelNumber()))
            {
                this.setModelNumber(deviceInfo.getModelNumber());
            }
            if (StringUtils.hasLength(deviceInfo.getModelURL()))
            {
                this.setModelURL(deviceInfo.getModelURL());
            }
            if (StringUtils.hasLength(deviceInfo.getSerialNumber()))
            {
                this.setSerialNumber(deviceInfo.getSerialNumber());
            }
        }
    }

    public void setHandlerResolver(HttpRequestHandlerResolver handlerResolver)
    {
        mHandlerResolver = handlerResolver;
    }

    /**
     * Binding runs at once, so the description must already be loaded. A service whose ID the
     * resolver does not know raises a RuntimeException. That exception is not caught by
     * initSelfService and reaches the caller.
     */
    public void setServiceControlResolver(
            IServiceControlResolver serviceControlResolver)
    {
         mServiceControlResolver = serviceControlResolver;

        initSelfService();
    }

    /**
     * The host address is chosen before the base device starts. Service controls are started only
     * when the base start succeeds; a failed start returns false with no service control started.
     */
    @Override
    public synchronized boolean start()
    {
        mHostAddress = HostInterface.getFirstUsableAddress();

        boolean isStartSuccess = super.start();
        if (isStartSuccess)
        {
            startServiceList();
        }

        return isStartSuccess;
    }

    /**
     * Reports true whatever the base stop returns, and stops the service controls even if the base
     * stop failed.
     */
    @Override
    public boolean stop()
    {
        super.stop();

        stopServiceList();

        return true;
    }

    /**
     * Adds the UPnP and DLNA namespace attributes to the root node on each call, then prefixes an
     * XML declaration matching the UTF-8 encoding used when loading.
     */
    @Override
    public String toString()
    {
        Node node = getRootNode();
        node.setAttribute("xmlns", "urn:schemas-upnp-org:device-1-0");
        node.setAttribute("xmlns:dlna", "urn:schemas-dlna-org:device-1-0");

        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + node.toString();
    }

    private String getDescriptionContent()
    {
        return TemplateApplicator.applyTemplate(getDeviceDescriptionPath(),
                null);
    }

    public abstract String getDeviceDescriptionPath();

    public static Service getService(Device device, ServiceType navigable)
    {
        return device.getService(navigable.getId());
    }

    private void initSelfService()
    {
        try
        {
            initServiceList(this);
        }
        catch (InvalidDescriptionException e)
        {
            logger.error("Loading Description error : " + e.getMessage());
        }
    }

    /**
     * Recurses depth-first through sub-devices. Each service gets this object as its root device
     * and one control that serves as both its action and query listener, after the control is
     * initialized with the service.
     */
    private void initServiceList(Device device)
            throws InvalidDescriptionException
    {
        ServiceList serviceList = device.getServiceList();
        for (int i = 0, max = serviceList.size(); i < max; i++)
        {
            Service service = serviceList.getService(i);
            service.setRootDevice(this);

            IServiceControl smi = mServiceControlResolver.lookup(service
                    .getServiceID());
            if (smi == null)
            {
                throw new RuntimeException(
                        "Unknown service, service id: " + service.getServiceID());
            }

            smi.initialize(service);
            service.setActionListener(smi);
            service.setQueryListener(smi);
        }// for

        DeviceList subDevices = device.getDeviceList();
        for (int i = 0, max = subDevices.size(); i < max; i++)
        {
            Device subDevice = subDevices.getDevice(i);

            initServiceList(subDevice);
        }// for

    }

    /**
     * Description errors are logged, not rethrown, so construction completes even if the template
     * fails to load. The UDN is derived from the device URL. Each sub-device gets its own
     * "deviceURL" as its description URI.
     */
    private void initialize()
    {
        try
        {
            String description = getDescriptionContent();
            // The description is encoded as UTF-8, matching its declared encoding.
            super.loadDescription(new ByteArrayInputStream(description.getBytes(Charset.forName("UTF-8"))));

            String deviceURL = getDeviceURI();
            setDescriptionURI(deviceURL);

            UDN uniqueIdentifier = UDN.uniqueSystemIdentifier(deviceURL);
            String uuid = uniqueIdentifier.getIdentifierString();
            this.setUUID(uuid);
            this.setUDN(uniqueIdentifier.toString());

            DeviceList deviceList = this.getDeviceList();
            int deviceCount = deviceList.size();
            for (int n = 0; n < deviceCount; n++)
            {
                Device device = deviceList.getDevice(n);
                String subDeviceURL = getDeviceURI(device);
                device.setDescriptionURI(subDeviceURL);
            }

            presentationURL = getPresentationURL();
            setPresentationURL("/presentation");
        }
        catch (InvalidDescriptionException e)
        {
            logger.error("Loading Description error : " + e.getMessage());
        }
    }

    private void startServiceList()
    {
        startServiceList(this);
        isStartServiceList = true;
    }

    /**
     * Does nothing without a resolver, yet the caller still marks the service list as started.
     * Controls are started parent-first and then for each sub-device in list order.
     */
    private void startServiceList(Device device)
    {
        if (mServiceControlResolver == null)
            return;

        ServiceList serviceList = device.getServiceList();
        for (int i = 0, max = serviceList.size(); i < max; i++)
        {
            Service service = serviceList.getService(i);
            IServiceControl smi = mServiceControlResolver.lookup(service
                    .getServiceID());

             smi.start();

        }// for

        DeviceList subDevices = device.getDeviceList();
        for (int i = 0, max = subDevices.size(); i < max; i++)
        {
            Device subDevice = subDevices.getDevice(i);

            startServiceList(subDevice);
        }// for
    }

    private void stopServiceList()
    {
        stopServiceList(this);
        isStartServiceList = false;
    }

    /**
     * Mirrors startServiceList: services of this device are stopped first, then sub-devices
     * recursively.
     */
    private void stopServiceList(Device device)
    {
        if (mServiceControlResolver == null)
            return;

        ServiceList serviceList = device.getServiceList();
        for (int i = 0, max = serviceList.size(); i < max; i++)
        {
            Service service = serviceList.getService(i);
            IServiceControl smi = mServiceControlResolver.lookup(service
                    .getServiceID());

            smi.stop();
        }// for

        DeviceList subDevices = device.getDeviceList();
        for (int i = 0, max = subDevices.size(); i < max; i++)
        {
            Device subDevice = subDevices.getDevice(i);

            stopServiceList(subDevice);
        }// for
    }
}
