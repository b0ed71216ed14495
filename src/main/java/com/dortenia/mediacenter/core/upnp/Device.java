package com.dortenia.mediacenter.core.upnp;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.http.HTTP;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPRequestListener;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPServerList;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.http.IHTTPRequestInterceptor;
import com.dortenia.mediacenter.core.http.IRequestExecutor;
import com.dortenia.mediacenter.core.net.HostInterface;
import com.dortenia.mediacenter.core.upnp.control.ActionListener;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.upnp.control.ActionResponse;
import com.dortenia.mediacenter.core.upnp.control.QueryListener;
import com.dortenia.mediacenter.core.upnp.control.QueryRequest;
import com.dortenia.mediacenter.core.upnp.control.QueryResponse;
import com.dortenia.mediacenter.core.upnp.device.Advertiser;
import com.dortenia.mediacenter.core.upnp.device.InvalidDescriptionException;
import com.dortenia.mediacenter.core.upnp.event.Subscriber;
import com.dortenia.mediacenter.core.upnp.event.Subscription;
import com.dortenia.mediacenter.core.upnp.event.SubscriptionRequest;
import com.dortenia.mediacenter.core.upnp.event.SubscriptionResponse;
import com.dortenia.mediacenter.core.upnp.ssdp.HTTPUSocket;
import com.dortenia.mediacenter.core.upnp.ssdp.SSDP;
import com.dortenia.mediacenter.core.upnp.ssdp.SSDPNotifyRequest;
import com.dortenia.mediacenter.core.upnp.ssdp.SSDPPacket;
import com.dortenia.mediacenter.core.upnp.ssdp.SSDPRequestTaskManager;
import com.dortenia.mediacenter.core.upnp.ssdp.SSDPSearchRequestTask;
import com.dortenia.mediacenter.core.upnp.ssdp.SSDPSearchResponse;
import com.dortenia.mediacenter.core.upnp.ssdp.SSDPSearchSocketList;
import com.dortenia.mediacenter.core.upnp.ssdp.SearchListener;
import com.dortenia.mediacenter.core.upnp.xml.DeviceData;
import com.dortenia.mediacenter.core.xml.Node;
import com.dortenia.mediacenter.core.xml.ParserException;
import com.dortenia.mediacenter.core.xml.XML;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A UPnP device: the device element of a description, and for a root device the whole description.
 * A local root device, once started, serves its description and SCPDs over HTTP, announces itself
 * over SSDP and answers M-SEARCH, dispatches SOAP actions to its services' action listeners and
 * takes GENA subscriptions. A device found on the network is the same model, read from its
 * location.
 */
public class Device implements HTTPRequestListener, SearchListener, IRequestExecutor {

    private static final Log logger = LogFactory.getLog(Device.class);

    public static final String ELEM_NAME = "device";

    public static final String DEFAULT_DESCRIPTION_URI = "/description.xml";

    /**
     * The HTTP port tried first; when it is taken the next ones are tried.
     */
    public static final int HTTP_DEFAULT_PORT = 38388;

    private static final int HTTP_PORT_RETRY = 10;

    public static final int DEFAULT_LEASE_TIME = 1800;

    /**
     * The longest random wait before a search response, in seconds, whatever MX asks.
     */
    private static final int MAX_SEARCH_WAIT = 5;

    /**
     * The HTTP method of an action posted without waiting for its answer.
     */
    private static final String CTRL_METHOD = "CTRL";

    private Node rootNode;

    private Node deviceNode;

    private int httpPort = HTTP_DEFAULT_PORT;

    private volatile boolean running = false;

    private String[] bindAddresses = new String[0];

    private HTTPServerList httpServerList = null;

    private SSDPSearchSocketList ssdpSearchSocketList = null;

    private SSDPRequestTaskManager ssdpRequestTaskManager = null;

    private Advertiser advertiser = null;

    private final Random random = new Random();

    /**
     * A device without a description until loadDescription.
     */
    public Device() {
        this(null, null);
    }

    /**
     * The device of this element of the description with this root.
     */
    public Device(Node root, Node device) {
        rootNode = root;
        deviceNode = device;
    }

    // ---------------------------------------------------------------- description

    /**
     * Reads the description; this device becomes its root device.
     * 
     * @throws InvalidDescriptionException when it is no XML document or holds no device element
     */
    public void loadDescription(InputStream input) throws InvalidDescriptionException {
        Node root;
        try {
            root = UPnP.getXMLParser().parse(input);
        } catch (ParserException e) {
            throw new InvalidDescriptionException(e);
        }
        Node device = root.getNode(ELEM_NAME);
        if (device == null) {
            throw new InvalidDescriptionException("No device element in the description");
        }
        rootNode = root;
        deviceNode = device;
        rootNode.setUserData(this);
    }

    public Node getRootNode() {
        return rootNode;
    }

    public Node getDeviceNode() {
        return deviceNode;
    }

    /**
     * The root device of the description this device belongs to.
     */
    public Device getRootDevice() {
        if (rootNode == null) {
            return null;
        }
        Object data = rootNode.getUserData();
        if (data instanceof Device) {
            return (Device) data;
        }
        return new Device(rootNode, rootNode.getNode(ELEM_NAME));
    }

    public boolean isRootDevice() {
        return rootNode != null && rootNode.getNode(ELEM_NAME) == deviceNode;
    }

    private DeviceData getDeviceData() {
        synchronized (deviceNode) {
            Object data = deviceNode.getUserData();
            if (!(data instanceof DeviceData)) {
                data = new DeviceData();
                deviceNode.setUserData(data);
            }
            return (DeviceData) data;
        }
    }

    /**
     * The path the description of this device is served at; "/description.xml" for a root device
     * unless set.
     */
    public String getDescriptionURI() {
        String uri = getDeviceData().getDescriptionURI();
        if ((uri == null || uri.length() == 0) && isRootDevice()) {
            return DEFAULT_DESCRIPTION_URI;
        }
        return uri;
    }

    public void setDescriptionURI(String uri) {
        getDeviceData().setDescriptionURI(uri);
    }

    private boolean isDescriptionURI(String uri) {
        String descriptionURI = getDescriptionURI();
        return descriptionURI != null && descriptionURI.length() > 0 && uri != null
                && uri.endsWith(descriptionURI);
    }

    /**
     * The embedded device (at any depth) whose description URI ends the request URI, or null.
     */
    public Device getDeviceByDescriptionURI(String uri) {
        DeviceList devList = getDeviceList();
        for (int n = 0; n < devList.size(); n++) {
            Device dev = devList.getDevice(n);
            if (dev.isDescriptionURI(uri)) {
                return dev;
            }
            Device subDev = dev.getDeviceByDescriptionURI(uri);
            if (subDev != null) {
                return subDev;
            }
        }
        return null;
    }

    /**
     * The URL of the description: of a device found on the network, the one it announced; of a
     * started local device, the one on its first address.
     */
    public String getLocation() {
        DeviceData data = getRootDevice().getDeviceData();
        String location = data.getLocation();
        if ((location == null || location.length() == 0) && data.getSSDPPacket() != null) {
            return data.getSSDPPacket().getLocation();
        }
        return location;
    }

    /**
     * The SSDP packet (announcement or search response) a device on the network was found by.
     */
    public SSDPPacket getSSDPPacket() {
        return getRootDevice().getDeviceData().getSSDPPacket();
    }

    public void setSSDPPacket(SSDPPacket packet) {
        getDeviceData().setSSDPPacket(packet);
    }

    /**
     * The address of this machine that the device is reached on: for a device found on the
     * network, the interface its SSDP packet came in on. A local device returns null, so start
     * serves on every address of HostInterface; a subclass may name one address instead.
     */
    public String getInterfaceAddress() {
        SSDPPacket packet = getSSDPPacket();
        return (packet == null) ? null : packet.getLocalAddress();
    }

    public String getURLBase() {
        return rootNode.getNodeValue("URLBase");
    }

    /**
     * Sets URLBase to this host and the HTTP port, so the description read on that host's
     * interface leads back to it.
     */
    public void updateURLBase(String host) {
        String hostAddr = (host != null && host.indexOf(':') >= 0) ? "[" + host + "]" : host;
        rootNode.setNode("URLBase", "http://" + hostAddr + ":" + getRootDevice().getHTTPPort() + "/");
    }

    /**
     * A URL of the description made absolute by URLBase or, without one, by the location; the URL
     * as it is when there is neither.
     */
    public String getAbsoluteURL(String urlString) {
        if (urlString == null || HTTP.isAbsoluteURL(urlString)) {
            return urlString;
        }
        Device rootDevice = getRootDevice();
        String base = rootDevice.getURLBase();
        if (base == null || base.length() == 0) {
            base = rootDevice.getLocation();
        }
        if (base == null || base.length() == 0) {
            return urlString;
        }
        try {
            return new URL(new URL(base), urlString).toString();
        } catch (MalformedURLException e) {
            return urlString;
        }
    }

    /**
     * The description document of the root device, with URLBase for this host.
     */
    public String getDescriptionData(String host) {
        synchronized (rootNode) {
            updateURLBase(host);
            return toString();
        }
    }

    /**
     * The description document of the root device.
     */
    @Override
    public String toString() {
        if (rootNode == null) {
            return super.toString();
        }
        return UPnP.XML_DECLARATION + "\n" + rootNode.toString();
    }

    // ---------------------------------------------------------------- identity

    public String getDeviceType() {
        return deviceNode.getNodeValue("deviceType");
    }

    public String getUDN() {
        return deviceNode.getNodeValue("UDN");
    }

    public void setUDN(String udn) {
        deviceNode.setNode("UDN", udn);
    }

    /**
     * The identifier of the UDN without "uuid:".
     */
    public void setUUID(String uuid) {
        getDeviceData().setUUID(uuid);
    }

    public String getFriendlyName() {
        return deviceNode.getNodeValue("friendlyName");
    }

    public void setFriendlyName(String name) {
        deviceNode.setNode("friendlyName", name);
    }

    public void setManufacture(String value) {
        deviceNode.setNode("manufacturer", value);
    }

    public void setManufactureURL(String value) {
        deviceNode.setNode("manufacturerURL", value);
    }

    public void setModelDescription(String value) {
        deviceNode.setNode("modelDescription", value);
    }

    public void setModelNumber(String value) {
        deviceNode.setNode("modelNumber", value);
    }

    public void setModelURL(String value) {
        deviceNode.setNode("modelURL", value);
    }

    public void setSerialNumber(String value) {
        deviceNode.setNode("serialNumber", value);
    }

    public String getPresentationURL() {
        return deviceNode.getNodeValue("presentationURL");
    }

    public void setPresentationURL(String value) {
        deviceNode.setNode("presentationURL", value);
    }

    // ---------------------------------------------------------------- tree

    /**
     * The devices embedded in this one (not their own embedded devices).
     */
    public DeviceList getDeviceList() {
        DeviceList devList = new DeviceList();
        Node devListNode = deviceNode.getNode(DeviceList.ELEM_NAME);
        if (devListNode == null) {
            return devList;
        }
        for (int n = 0; n < devListNode.getNNodes(); n++) {
            Node node = devListNode.getNode(n);
            if (ELEM_NAME.equals(node.getName())) {
                devList.add(new Device(rootNode, node));
            }
        }
        return devList;
    }

    /**
     * The services of this device (not those of its embedded devices).
     */
    public ServiceList getServiceList() {
        ServiceList serviceList = new ServiceList();
        Node serviceListNode = deviceNode.getNode(ServiceList.ELEM_NAME);
        if (serviceListNode == null) {
            return serviceList;
        }
        for (int n = 0; n < serviceListNode.getNNodes(); n++) {
            Node node = serviceListNode.getNode(n);
            if (Service.isServiceNode(node)) {
                serviceList.add(new Service(node));
            }
        }
        return serviceList;
    }

    /**
     * The service of this device or an embedded one whose type or ID is the name, or null.
     */
    public Service getService(String name) {
        ServiceList serviceList = getServiceList();
        for (int n = 0; n < serviceList.size(); n++) {
            Service service = serviceList.getService(n);
            if (service.isService(name)) {
                return service;
            }
        }
        DeviceList devList = getDeviceList();
        for (int n = 0; n < devList.size(); n++) {
            Service service = devList.getDevice(n).getService(name);
            if (service != null) {
                return service;
            }
        }
        return null;
    }

    /**
     * The first action with this name among the services of this device and its embedded ones,
     * or null.
     */
    public Action getAction(String name) {
        ServiceList serviceList = getServiceList();
        for (int n = 0; n < serviceList.size(); n++) {
            Action action = serviceList.getService(n).getAction(name);
            if (action != null) {
                return action;
            }
        }
        DeviceList devList = getDeviceList();
        for (int n = 0; n < devList.size(); n++) {
            Action action = devList.getDevice(n).getAction(name);
            if (action != null) {
                return action;
            }
        }
        return null;
    }

    private interface ServiceMatcher {
        boolean matches(Service service);
    }

    private Service findService(ServiceMatcher matcher) {
        ServiceList serviceList = getServiceList();
        for (int n = 0; n < serviceList.size(); n++) {
            if (matcher.matches(serviceList.getService(n))) {
                return serviceList.getService(n);
            }
        }
        DeviceList devList = getDeviceList();
        for (int n = 0; n < devList.size(); n++) {
            Service service = devList.getDevice(n).findService(matcher);
            if (service != null) {
                return service;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    public int getHTTPPort() {
        return httpPort;
    }

    /**
     * The port start tries first; 0 takes any free one.
     */
    public void setHTTPPort(int port) {
        httpPort = port;
    }

    public int getLeaseTime() {
        return DEFAULT_LEASE_TIME;
    }

    /**
     * Adds an interceptor to the HTTP servers of the started device.
     */
    public void addRequestInterceptor(IHTTPRequestInterceptor interceptor) {
        if (httpServerList != null) {
            httpServerList.addRequestInterceptor(interceptor);
        }
    }

    /**
     * Serves one connection of the HTTP servers; runs it on a thread of its own.
     */
    @Override
    public void requestExecute(Runnable runnable) {
        new Thread(runnable, "Device.request").start();
    }

    /**
     * Runs the handling of an M-SEARCH: a search task goes to the SSDP task pool, which passes
     * over a repeat of a search still waiting. A task that comes in after stop is passed over.
     */
    @Override
    public void ssdpRequestExecute(Runnable runnable) {
        SSDPRequestTaskManager taskManager = ssdpRequestTaskManager;
        if (taskManager != null) {
            taskManager.execute((SSDPSearchRequestTask) runnable);
        }
    }

    /**
     * Answers a request to the HTTP servers: GET/HEAD of the description or an SCPD, SOAP POST to
     * a control URL, SUBSCRIBE/UNSUBSCRIBE to an event URL. Anything else gets 400 or 404.
     */
    @Override
    public void httpRequestRecieved(HTTPRequest httpReq) {
        if (httpReq.isGetRequest() || httpReq.isHeadRequest()) {
            httpGetRequestRecieved(httpReq);
            return;
        }
        if (httpReq.isPostRequest() || httpReq.isMethod(CTRL_METHOD)) {
            httpPostRequestRecieved(httpReq);
            return;
        }
        if (httpReq.isMethod(Subscription.SUBSCRIBE_METHOD)
                || httpReq.isMethod(Subscription.UNSUBSCRIBE_METHOD)) {
            deviceEventSubscriptionRecieved(new SubscriptionRequest(httpReq));
            return;
        }
        httpReq.returnBadRequest();
    }

    private void httpGetRequestRecieved(HTTPRequest httpReq) {
        final String uri = httpReq.getURI();
        String content = null;
        if (isDescriptionURI(uri)) {
            content = getDescriptionData(httpReq.getLocalAddress());
        } else {
            Service service = findService(new ServiceMatcher() {
                @Override
                public boolean matches(Service service) {
                    return service.isSCPDURL(uri);
                }
            });
            if (service != null) {
                content = service.getSCPDData();
            }
        }
        if (content == null) {
            httpReq.returnResponse(HTTPStatus.NOT_FOUND);
            return;
        }
        HTTPResponse httpRes = new HTTPResponse();
        httpRes.setStatusCode(HTTPStatus.OK);
        httpRes.setContentType(XML.DEFAULT_CONTENT_TYPE);
        httpRes.setContent(content);
        httpReq.post(httpRes);
    }

    private void httpPostRequestRecieved(HTTPRequest httpReq) {
        final String uri = httpReq.getURI();
        Service service = findService(new ServiceMatcher() {
            @Override
            public boolean matches(Service service) {
                return service.isControlURL(uri);
            }
        });
        if (service == null) {
            httpReq.returnResponse(HTTPStatus.NOT_FOUND);
            return;
        }
        ActionRequest actionReq = new ActionRequest(httpReq);
        if (actionReq.isQueryControl()) {
            deviceQueryControlRecieved(new QueryRequest(httpReq), service);
        } else {
            deviceActionControlRecieved(actionReq, service);
        }
    }

    /**
     * Sets the action's input arguments from the request and calls its listener; answers with the
     * output arguments, or with a fault: 401 for an action the service lacks, 402 for an argument
     * the action lacks, the status the listener set (501 unless set) when it fails. An action sent
     * with the CTRL method gets no answer. The listener hears of a successful answer once it is
     * written.
     */
    private void deviceActionControlRecieved(ActionRequest actionReq, Service service) {
        boolean needsAnswer = !actionReq.isMethod(CTRL_METHOD);
        Action action = service.getAction(actionReq.getActionName());
        if (action == null) {
            postControlFault(actionReq, needsAnswer, UPnPStatus.INVALID_ACTION);
            return;
        }
        ActionListener listener = action.getActionListener();
        boolean success = false;
        // The arguments are the SCPD's, shared by all requests: held until the answer is written.
        action.setLockedOutputArgument(true);
        try {
            if (!action.setArgumentValues(actionReq.getArgumentList())) {
                postControlFault(actionReq, needsAnswer, UPnPStatus.INVALID_ARGS);
                return;
            }
            action.setStatus(UPnPStatus.ACTION_FAILED);
            success = listener != null && listener.actionControlReceived(actionReq, action);
            if (needsAnswer) {
                ActionResponse actionRes = new ActionResponse();
                if (success) {
                    actionRes.setResponse(action);
                } else {
                    UPnPStatus status = action.getStatus();
                    actionRes.setFaultResponse(status.getCode(), status.getDescription());
                }
                actionReq.post(actionRes);
            }
        } finally {
            action.setLockedOutputArgument(false);
        }
        if (success) {
            listener.actionControlResponsed(actionReq, action);
        }
    }

    private void postControlFault(ActionRequest actionReq, boolean needsAnswer, int code) {
        if (!needsAnswer) {
            return;
        }
        ActionResponse actionRes = new ActionResponse();
        actionRes.setFaultResponse(code, UPnPStatus.code2String(code));
        actionReq.post(actionRes);
    }

    /**
     * Answers a QueryStateVariable with the variable's value once its query listener (if any)
     * agrees; 404 for a variable the service lacks, 501 when the listener refuses.
     */
    private void deviceQueryControlRecieved(QueryRequest queryReq, Service service) {
        StateVariable stateVar = service.getStateVariable(queryReq.getVarName());
        QueryResponse queryRes = new QueryResponse();
        if (stateVar == null) {
            queryRes.setFaultResponse(UPnPStatus.INVALID_VAR,
                    UPnPStatus.code2String(UPnPStatus.INVALID_VAR));
        } else {
            QueryListener listener = stateVar.getQueryListener();
            if (listener == null || listener.queryControlReceived(stateVar)) {
                queryRes.setResponse(stateVar);
            } else {
                queryRes.setFaultResponse(UPnPStatus.ACTION_FAILED,
                        UPnPStatus.code2String(UPnPStatus.ACTION_FAILED));
            }
        }
        queryReq.post(queryRes);
    }

    // ---------------------------------------------------------------- GENA

    /**
     * Takes a new subscription (CALLBACK and NT: upnp:event), a renewal (SID) or an
     * UNSUBSCRIBE (SID). A request to no event URL gets 404, one that mixes SID with CALLBACK or
     * NT gets 400, one with a wrong NT or an unknown SID gets 412.
     */
    private void deviceEventSubscriptionRecieved(SubscriptionRequest subReq) {
        final String uri = subReq.getURI();
        Service service = findService(new ServiceMatcher() {
            @Override
            public boolean matches(Service service) {
                return service.isEventSubURL(uri);
            }
        });
        if (service == null) {
            subReq.post(new SubscriptionResponse(HTTPStatus.NOT_FOUND));
            return;
        }
        boolean hasNT = subReq.getNT().length() > 0;
        if (subReq.hasSID() && (subReq.hasCallback() || hasNT)) {
            subReq.post(new SubscriptionResponse(HTTPStatus.BAD_REQUEST));
            return;
        }
        if (subReq.isUnsubscribeRequest()) {
            Subscriber sub = service.getSubscriber(subReq.getSID());
            if (sub == null) {
                subReq.post(new SubscriptionResponse(HTTPStatus.PRECONDITION_FAILED));
                return;
            }
            service.removeSubscriber(sub);
            subReq.post(new SubscriptionResponse(HTTPStatus.OK));
            return;
        }
        if (subReq.hasSID()) {
            Subscriber sub = service.getSubscriber(subReq.getSID());
            if (sub == null || sub.isExpired()) {
                subReq.post(new SubscriptionResponse(HTTPStatus.PRECONDITION_FAILED));
                return;
            }
            sub.setTimeOut(subReq.getTimeout());
            sub.renew();
            SubscriptionResponse subRes = new SubscriptionResponse(HTTPStatus.OK);
            subRes.setSID(sub.getSID());
            subRes.setTimeout(sub.getTimeOut());
            subReq.post(subRes);
            return;
        }
        if (!subReq.hasCallback() || !Subscription.EVENT.equals(subReq.getNT().trim())) {
            subReq.post(new SubscriptionResponse(HTTPStatus.PRECONDITION_FAILED));
            return;
        }
        Subscriber sub = new Subscriber();
        sub.setDeliveryURL(subReq.getCallback());
        sub.setTimeOut(subReq.getTimeout());
        sub.setSID(Subscription.createSID());
        sub.renew();
        // The subscriber's lock keeps any change event behind the first event (SEQ 0).
        synchronized (sub) {
            service.addSubscriber(sub);
            SubscriptionResponse subRes = new SubscriptionResponse(HTTPStatus.OK);
            subRes.setSID(sub.getSID());
            subRes.setTimeout(sub.getTimeOut());
            subReq.post(subRes);
            service.notifyAllStateVariables(sub);
        }
    }

    private void clearSubscribers(Device device) {
        ServiceList serviceList = device.getServiceList();
        for (int n = 0; n < serviceList.size(); n++) {
            serviceList.getService(n).getSubscriberList().clear();
        }
        DeviceList devList = device.getDeviceList();
        for (int n = 0; n < devList.size(); n++) {
            clearSubscribers(devList.getDevice(n));
        }
    }

    // ---------------------------------------------------------------- SSDP

    private String getLocationURL(String host) {
        String hostAddr = (host.indexOf(':') >= 0) ? "[" + host + "]" : host;
        return "http://" + hostAddr + ":" + getHTTPPort() + getDescriptionURI();
    }

    /**
     * The NT/ST values this device and its embedded devices are announced by, each with its USN:
     * upnp:rootdevice (root only), the UDN, the device type and each service type.
     */
    private void addNotifyTypes(Device device, List<String[]> types) {
        String udn = device.getUDN();
        if (device.isRootDevice()) {
            types.add(new String[] { SSDP.ROOT_DEVICE, udn + "::" + SSDP.ROOT_DEVICE });
        }
        types.add(new String[] { udn, udn });
        types.add(new String[] { device.getDeviceType(), udn + "::" + device.getDeviceType() });
        ServiceList serviceList = device.getServiceList();
        for (int n = 0; n < serviceList.size(); n++) {
            String serviceType = serviceList.getService(n).getServiceType();
            types.add(new String[] { serviceType, udn + "::" + serviceType });
        }
        DeviceList devList = device.getDeviceList();
        for (int n = 0; n < devList.size(); n++) {
            addNotifyTypes(devList.getDevice(n), types);
        }
    }

    private List<String[]> getNotifyTypes() {
        List<String[]> types = new ArrayList<String[]>();
        addNotifyTypes(this, types);
        return types;
    }

    /**
     * Sends ssdp:alive for every NT of the device from each address it serves on.
     */
    public void announce() {
        sendNotify(SSDP.ALIVE);
    }

    /**
     * Sends ssdp:byebye for every NT of the device from each address it serves on.
     */
    public void byebye() {
        sendNotify(SSDP.BYEBYE);
    }

    private void sendNotify(String nts) {
        List<String[]> types = getNotifyTypes();
        for (String bindAddr : bindAddresses) {
            HTTPUSocket sock = new HTTPUSocket();
            if (!sock.open(bindAddr)) {
                continue;
            }
            for (String[] type : types) {
                SSDPNotifyRequest notifyReq = new SSDPNotifyRequest();
                notifyReq.setNT(type[0]);
                notifyReq.setNTS(nts);
                notifyReq.setUSN(type[1]);
                if (SSDP.ALIVE.equals(nts)) {
                    notifyReq.setLeaseTime(getLeaseTime());
                    notifyReq.setLocation(getLocationURL(bindAddr));
                    notifyReq.setServer(UPnP.getServerName());
                }
                sock.post(SSDP.getAddress(), SSDP.getPort(), notifyReq.toString());
            }
            sock.close();
        }
    }

    /**
     * Answers an M-SEARCH whose ST names this device (ssdp:all, upnp:rootdevice, its UDN, its
     * device type or one of its service types, also of embedded devices), after a random wait of
     * up to MX seconds, with the location on the interface the search came in on.
     */
    @Override
    public void deviceSearchReceived(SSDPPacket ssdpPacket) {
        if (!running || !ssdpPacket.isAvailable()) {
            return;
        }
        String st = ssdpPacket.getST().trim();
        List<String[]> answers = new ArrayList<String[]>();
        for (String[] type : getNotifyTypes()) {
            if (SSDP.ALL_DEVICE.equals(st) || type[0].equals(st)) {
                answers.add(type);
            }
        }
        if (answers.isEmpty()) {
            return;
        }
        int mx = Math.min(Math.max(ssdpPacket.getMX(), 0), MAX_SEARCH_WAIT);
        if (mx > 0) {
            try {
                Thread.sleep(random.nextInt(mx * 1000));
            } catch (InterruptedException e) {
                return;
            }
        }
        String localAddr = ssdpPacket.getLocalAddress();
        HTTPUSocket sock = new HTTPUSocket();
        if (!sock.open(localAddr)) {
            return;
        }
        for (String[] type : answers) {
            SSDPSearchResponse searchRes = new SSDPSearchResponse();
            searchRes.setLeaseTime(getLeaseTime());
            searchRes.setLocation(getLocationURL(localAddr));
            searchRes.setServer(UPnP.getServerName());
            searchRes.setST(type[0]);
            searchRes.setUSN(type[1]);
            sock.post(ssdpPacket.getRemoteAddress(), ssdpPacket.getRemotePort(), searchRes.toString());
        }
        sock.close();
    }

    // ---------------------------------------------------------------- start and stop

    private String[] getBindAddresses() {
        String ifAddr = getInterfaceAddress();
        if (ifAddr != null && ifAddr.length() > 0) {
            return new String[] { ifAddr };
        }
        return HostInterface.getHostAddresses();
    }

    /**
     * Opens HTTP servers on the addresses, on the port or, when it is taken, one of the next ones
     * (0: any free port), for a device or a control point.
     * 
     * @return the servers, or null when there is no address or no port could be opened
     */
    static HTTPServerList openHTTPServerList(String[] addresses, int port) {
        InetAddress[] binds = new InetAddress[addresses.length];
        try {
            for (int n = 0; n < addresses.length; n++) {
                binds[n] = InetAddress.getByName(addresses[n]);
            }
        } catch (UnknownHostException e) {
            logger.error("Cannot serve on " + e.getMessage(), e);
            return null;
        }
        if (binds.length == 0) {
            logger.error("No address to serve on");
            return null;
        }
        HTTPServerList serverList = new HTTPServerList(binds, port);
        for (int n = 0; n < HTTP_PORT_RETRY; n++) {
            if (serverList.open((port == 0) ? 0 : port + n)) {
                return serverList;
            }
        }
        serverList.close();
        return null;
    }

    /**
     * Starts the device: HTTP servers on the HTTP port (or the next free one) and SSDP on the
     * SSDP group, on the interface address or every address of HostInterface; then announces it
     * and keeps announcing it. A started device is stopped first (its servers, not what a
     * subclass's stop does).
     * 
     * @return false when no HTTP server or no SSDP socket could be opened
     */
    public synchronized boolean start() {
        stopDevice();

        String[] addresses = getBindAddresses();
        HTTPServerList serverList = openHTTPServerList(addresses, httpPort);
        if (serverList == null) {
            return false;
        }
        httpPort = serverList.getHTTPServer(0).getBindPort();
        serverList.addRequestListener(this);
        serverList.setRequestExecutor(this);

        SSDPSearchSocketList searchSocketList = new SSDPSearchSocketList();
        if (!searchSocketList.open(addresses)) {
            serverList.close();
            return false;
        }

        bindAddresses = addresses;
        httpServerList = serverList;
        ssdpSearchSocketList = searchSocketList;
        ssdpRequestTaskManager = new SSDPRequestTaskManager();
        getDeviceData().setLocation(getLocationURL(addresses[0]));
        running = true;

        serverList.start();
        searchSocketList.addSearchListener(this);
        searchSocketList.setRequestExecutor(this);
        searchSocketList.start();

        announce();
        advertiser = new Advertiser(this);
        advertiser.start();
        return true;
    }

    /**
     * Says byebye, closes the HTTP servers and SSDP sockets and forgets the subscribers.
     */
    public synchronized boolean stop() {
        return stopDevice();
    }

    /**
     * The stop of start, which leaves what a subclass's stop does beside it alone.
     */
    private boolean stopDevice() {
        if (!running) {
            return true;
        }
        running = false;
        byebye();
        advertiser.stop();
        advertiser = null;
        ssdpSearchSocketList.stop();
        ssdpSearchSocketList = null;
        ssdpRequestTaskManager.shutdownNow();
        ssdpRequestTaskManager = null;
        httpServerList.stop();
        httpServerList.close();
        httpServerList = null;
        bindAddresses = new String[0];
        clearSubscribers(this);
        return true;
    }

    public boolean isRunning() {
        return running;
    }
}
