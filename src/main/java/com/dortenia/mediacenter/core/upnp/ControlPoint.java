package com.dortenia.mediacenter.core.upnp;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.http.HTTP;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPRequestListener;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPServerList;
import com.dortenia.mediacenter.core.http.IHTTPRequestInterceptor;
import com.dortenia.mediacenter.core.http.IRequestExecutor;
import com.dortenia.mediacenter.core.net.HostInterface;
import com.dortenia.mediacenter.core.upnp.device.DeviceChangeListener;
import com.dortenia.mediacenter.core.upnp.device.InvalidDescriptionException;
import com.dortenia.mediacenter.core.upnp.event.EventListener;
import com.dortenia.mediacenter.core.upnp.event.NotifyRequest;
import com.dortenia.mediacenter.core.upnp.event.Property;
import com.dortenia.mediacenter.core.upnp.event.PropertyList;
import com.dortenia.mediacenter.core.upnp.event.Subscription;
import com.dortenia.mediacenter.core.upnp.ssdp.SSDP;
import com.dortenia.mediacenter.core.upnp.ssdp.SSDPNotifySocket;
import com.dortenia.mediacenter.core.upnp.ssdp.SSDPPacket;
import com.dortenia.mediacenter.core.upnp.ssdp.SSDPSearchRequest;
import com.dortenia.mediacenter.core.upnp.ssdp.SSDPSearchResponseSocket;
import com.dortenia.mediacenter.core.upnp.ssdp.SSDPTask;
import com.dortenia.mediacenter.core.upnp.ssdp.SSDPTaskManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * A UPnP control point. Once started it hears, on every address of HostInterface, the
 * announcements of devices on the SSDP group and the answers to its searches; it reads the
 * description of each root device it meets and keeps the device in the DeviceCache until it says
 * byebye, telling its DeviceChangeListeners. Actions of a found device are posted with a
 * request of core.dlna.protocols. Its HTTP server takes the events of the services it subscribes to and
 * hands their values to its EventListeners.
 */
public class ControlPoint implements HTTPRequestListener, IRequestExecutor {

    private static final Log logger = LogFactory.getLog(ControlPoint.class);

    /**
     * The HTTP port tried first; when it is taken the next ones are tried.
     */
    public static final int HTTP_DEFAULT_PORT = 8058;

    /**
     * The path of the event callback given in a subscription.
     */
    private static final String EVENT_CALLBACK_PATH = "/eventSub";

    private int httpPort = HTTP_DEFAULT_PORT;

    private volatile boolean running = false;

    private HTTPServerList httpServerList = null;

    private List<SSDPNotifySocket> notifySocketList = new ArrayList<SSDPNotifySocket>();

    private volatile List<SSDPSearchResponseSocket> searchResponseSocketList = new ArrayList<SSDPSearchResponseSocket>();

    private volatile SSDPTaskManager ssdpTaskManager = null;

    private final List<DeviceChangeListener> deviceChangeListenerList = new CopyOnWriteArrayList<DeviceChangeListener>();

    private final List<EventListener> eventListenerList = new CopyOnWriteArrayList<EventListener>();

    // ---------------------------------------------------------------- start and stop

    /**
     * Starts the control point: an HTTP server on the HTTP port (or the next free one) for events,
     * and SSDP on the SSDP group, on every address of HostInterface. A started control point is
     * stopped first. Devices already in the DeviceCache stay there.
     * 
     * @return false when no HTTP server or an SSDP socket could not be opened
     */
    public synchronized boolean start() {
        stop();

        String[] addresses = HostInterface.getHostAddresses();
        HTTPServerList serverList = Device.openHTTPServerList(addresses, httpPort);
        if (serverList == null) {
            return false;
        }

        List<SSDPNotifySocket> notifySockets = new ArrayList<SSDPNotifySocket>();
        List<SSDPSearchResponseSocket> responseSockets = new ArrayList<SSDPSearchResponseSocket>();
        for (String bindAddr : addresses) {
            SSDPNotifySocket notifySocket = new SSDPNotifySocket(this);
            SSDPSearchResponseSocket responseSocket = new SSDPSearchResponseSocket(this);
            boolean notifyOpened = notifySocket.open(SSDP.getAddress(), SSDP.getPort(), bindAddr);
            if (!notifyOpened || !responseSocket.open(bindAddr)) {
                notifySocket.close();
                for (SSDPNotifySocket sock : notifySockets) {
                    sock.close();
                }
                for (SSDPSearchResponseSocket sock : responseSockets) {
                    sock.close();
                }
                serverList.close();
                return false;
            }
            notifySockets.add(notifySocket);
            responseSockets.add(responseSocket);
        }

        httpPort = serverList.getHTTPServer(0).getBindPort();
        serverList.addRequestListener(this);
        serverList.setRequestExecutor(this);
        httpServerList = serverList;
        notifySocketList = notifySockets;
        searchResponseSocketList = responseSockets;
        ssdpTaskManager = new SSDPTaskManager();
        running = true;

        serverList.start();
        for (SSDPNotifySocket sock : notifySockets) {
            sock.start();
        }
        for (SSDPSearchResponseSocket sock : responseSockets) {
            sock.start();
        }
        return true;
    }

    /**
     * Closes the SSDP sockets and the HTTP server. The found devices stay in the DeviceCache.
     */
    public synchronized boolean stop() {
        if (!running) {
            return true;
        }
        running = false;
        for (SSDPNotifySocket sock : notifySocketList) {
            sock.stop();
        }
        for (SSDPSearchResponseSocket sock : searchResponseSocketList) {
            sock.stop();
        }
        notifySocketList = new ArrayList<SSDPNotifySocket>();
        searchResponseSocketList = new ArrayList<SSDPSearchResponseSocket>();
        ssdpTaskManager.shutdownNow();
        ssdpTaskManager = null;
        httpServerList.stop();
        httpServerList.close();
        httpServerList = null;
        return true;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Chooses NMPR mode. The player sets false (DLNA mode), the one mode served: every device is
     * taken.
     */
    public void setNMPRMode(boolean flag) {
    }

    // ---------------------------------------------------------------- search and SSDP

    /**
     * Sends an M-SEARCH from each address; the devices that answer are added as their answers
     * come in.
     * 
     * @param target the search target, e.g. "upnp:rootdevice" or a device type
     * @param mx the most seconds a device may wait before it answers
     */
    public void search(String target, int mx) {
        SSDPSearchRequest searchReq = new SSDPSearchRequest(target, mx);
        for (SSDPSearchResponseSocket sock : searchResponseSocketList) {
            sock.post(searchReq);
        }
    }

    /**
     * Takes an announcement: a device's ssdp:alive adds it, its ssdp:byebye removes it.
     */
    public void notifyReceived(SSDPPacket packet) {
        if (packet.isByeBye()) {
            removeDevice(packet);
        } else if (packet.isAlive()) {
            addDevice(packet);
        }
    }

    /**
     * Takes a device's answer to a search: the device is added.
     */
    public void searchResponseReceived(SSDPPacket packet) {
        addDevice(packet);
    }

    /**
     * Runs the handling of an SSDP packet: a task goes to the SSDP task pool, which passes over a
     * repeat of a packet still waiting and drops what waits of a device saying byebye. A task that
     * comes in after stop is passed over.
     */
    @Override
    public void ssdpRequestExecute(Runnable runnable) {
        SSDPTaskManager taskManager = ssdpTaskManager;
        if (taskManager == null) {
            return;
        }
        try {
            taskManager.execute((SSDPTask) runnable);
        } catch (RejectedExecutionException e) {
            // stopped meanwhile
        }
    }

    /**
     * The UDN of a USN, e.g. "uuid:1" of "uuid:1::upnp:rootdevice".
     */
    private static String getUDN(String usn) {
        int index = usn.indexOf("::");
        return ((index < 0) ? usn : usn.substring(0, index)).trim();
    }

    /**
     * Adds the device of an announcement or search answer: a known one (by the UDN of its USN)
     * takes the new packet; an unknown one is read from its location and, once in the
     * DeviceCache, told to the listeners.
     */
    private void addDevice(SSDPPacket packet) {
        if (!packet.isAvailable()) {
            return;
        }
        DeviceCache cache = DeviceCache.getInstance();
        Device known = cache.getDeviceByUDN(getUDN(packet.getUSN()));
        if (known != null) {
            known.getRootDevice().setSSDPPacket(packet);
            return;
        }
        String location = packet.getLocation().trim();
        if (!HTTP.isAbsoluteURL(location)) {
            return;
        }
        HTTPRequest httpReq = new HTTPRequest();
        httpReq.setMethod(HTTP.GET);
        httpReq.setURI(location, true);
        HTTPResponse httpRes = httpReq.post(HTTP.getHost(location), HTTP.getPort(location));
        if (!httpRes.isSuccessful()) {
            logger.warn("Cannot read description " + location + ": " + httpRes.getStatusCode());
            return;
        }
        Device dev = new Device();
        try {
            dev.loadDescription(new ByteArrayInputStream(httpRes.getContent()));
        } catch (InvalidDescriptionException e) {
            logger.warn("Invalid description " + location + ": " + e.getMessage());
            return;
        }
        dev.setSSDPPacket(packet);
        if (!packet.isAvailable() || !cache.addDevice(dev)) {
            return;
        }
        for (DeviceChangeListener listener : deviceChangeListenerList) {
            listener.deviceAdded(dev);
        }
    }

    /**
     * Removes the root device of a byebye from the DeviceCache and tells the listeners.
     */
    private void removeDevice(SSDPPacket packet) {
        Device dev = DeviceCache.getInstance().removeDevice(getUDN(packet.getUSN()));
        if (dev == null) {
            return;
        }
        for (DeviceChangeListener listener : deviceChangeListenerList) {
            listener.deviceRemoved(dev);
        }
    }

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        deviceChangeListenerList.add(listener);
    }

    public void removeDeviceChangeListener(DeviceChangeListener listener) {
        deviceChangeListenerList.remove(listener);
    }

    // ---------------------------------------------------------------- events

    public void addEventListener(EventListener listener) {
        eventListenerList.add(listener);
    }

    public void removeEventListener(EventListener listener) {
        eventListenerList.remove(listener);
    }

    /**
     * Subscribes to the events of a service of a found device, for this many seconds
     * (Subscription.INFINITE_VALUE: for good); a subscribed service has its subscription renewed.
     * The events come to this control point's HTTP server on the address the device was found on.
     * 
     * @return true when the device took the subscription; the service then holds its SID
     */
    public boolean subscribe(Service service, long timeout) {
        Device rootDev = service.getRootDevice();
        if (rootDev == null) {
            return false;
        }
        boolean renewal = service.isSubscribed();
        HTTPRequest subReq = new HTTPRequest();
        subReq.setMethod(Subscription.SUBSCRIBE_METHOD);
        if (renewal) {
            subReq.setHeader(Subscription.SID, Subscription.toSIDHeaderString(service.getSID()));
        } else {
            String ifAddr = rootDev.getInterfaceAddress();
            if (ifAddr == null || ifAddr.length() == 0) {
                ifAddr = HostInterface.getFirstUsableAddress();
            }
            subReq.setHeader(Subscription.CALLBACK, "<http://" + ifAddr + ":" + getHTTPPort()
                    + EVENT_CALLBACK_PATH + ">");
            subReq.setHeader(Subscription.NT, Subscription.EVENT);
        }
        subReq.setHeader(Subscription.TIMEOUT, Subscription.toTimeoutHeaderString(timeout));
        HTTPResponse subRes = postToEventSubURL(service, subReq);
        if (!subRes.isSuccessful()) {
            service.clearSID();
            return false;
        }
        service.setSID(Subscription.getSID(subRes.getHeaderValue(Subscription.SID)));
        return true;
    }

    /**
     * Ends the subscription to a service; the service forgets its SID whatever the device says.
     * 
     * @return true when the device ended it
     */
    public boolean unsubscribe(Service service) {
        if (!service.isSubscribed()) {
            return false;
        }
        HTTPRequest unsubReq = new HTTPRequest();
        unsubReq.setMethod(Subscription.UNSUBSCRIBE_METHOD);
        unsubReq.setHeader(Subscription.SID, Subscription.toSIDHeaderString(service.getSID()));
        HTTPResponse unsubRes = postToEventSubURL(service, unsubReq);
        service.clearSID();
        return unsubRes.isSuccessful();
    }

    private HTTPResponse postToEventSubURL(Service service, HTTPRequest httpReq) {
        String eventSubURL = service.getRootDevice().getAbsoluteURL(service.getEventSubURL());
        httpReq.setURI(eventSubURL, true);
        return httpReq.post(HTTP.getHost(eventSubURL), HTTP.getPort(eventSubURL));
    }

    public boolean isSubscribed(Service service) {
        return service.isSubscribed();
    }

    // ---------------------------------------------------------------- HTTP

    /**
     * The port of the HTTP server of the started control point; before start, the port it tries
     * first.
     */
    public int getHTTPPort() {
        return httpPort;
    }

    /**
     * The port start tries first; 0 takes any free one.
     */
    public void setHTTPPort(int port) {
        httpPort = port;
    }

    /**
     * Adds an interceptor to the HTTP server of the started control point.
     */
    public void addRequestInterceptor(IHTTPRequestInterceptor interceptor) {
        if (httpServerList != null) {
            httpServerList.addRequestInterceptor(interceptor);
        }
    }

    /**
     * Serves one connection of the HTTP server; runs it on a thread of its own.
     */
    @Override
    public void requestExecute(Runnable runnable) {
        new Thread(runnable, "ControlPoint.request").start();
    }

    /**
     * Takes a GENA NOTIFY: answers it, then hands each value it carries, with its SID and SEQ,
     * to the event listeners. Other requests get 400.
     */
    @Override
    public void httpRequestRecieved(HTTPRequest httpReq) {
        if (!httpReq.isMethod(NotifyRequest.NOTIFY)) {
            httpReq.returnBadRequest();
            return;
        }
        NotifyRequest notifyReq = new NotifyRequest(httpReq);
        httpReq.returnOK();
        String sid = notifyReq.getSID();
        long seq = notifyReq.getSEQ();
        PropertyList propList = notifyReq.getPropertyList();
        for (int n = 0; n < propList.size(); n++) {
            Property prop = propList.getProperty(n);
            for (EventListener listener : eventListenerList) {
                listener.eventNotifyReceived(sid, seq, prop.getName(), prop.getValue());
            }
        }
    }
}
