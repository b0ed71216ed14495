package com.dortenia.mediacenter.core.upnp;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.http.HTTP;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.upnp.control.ActionListener;
import com.dortenia.mediacenter.core.upnp.control.NewSubEventListener;
import com.dortenia.mediacenter.core.upnp.control.QueryListener;
import com.dortenia.mediacenter.core.upnp.device.InvalidDescriptionException;
import com.dortenia.mediacenter.core.upnp.event.NotifyRequest;
import com.dortenia.mediacenter.core.upnp.event.Property;
import com.dortenia.mediacenter.core.upnp.event.PropertyList;
import com.dortenia.mediacenter.core.upnp.event.Subscriber;
import com.dortenia.mediacenter.core.upnp.event.SubscriberList;
import com.dortenia.mediacenter.core.upnp.xml.ServiceData;
import com.dortenia.mediacenter.core.xml.Node;
import com.dortenia.mediacenter.core.xml.ParserException;

/**
 * A service element of a device description, with its SCPD (actions and state variables). The
 * SCPD of a local service is given by loadSCPD; that of a remote one is fetched from its SCPDURL
 * when first needed. A local service keeps the subscribers that its evented state variables are
 * sent to.
 */
public class Service {

    private static final Log logger = LogFactory.getLog(Service.class);

    public static final String ELEM_NAME = "service";

    private Node serviceNode;

    public Service(Node node) {
        serviceNode = node;
    }

    public static boolean isServiceNode(Node node) {
        return ELEM_NAME.equals(node.getName());
    }

    public Node getServiceNode() {
        return serviceNode;
    }

    private ServiceData getServiceData() {
        synchronized (serviceNode) {
            Object data = serviceNode.getUserData();
            if (!(data instanceof ServiceData)) {
                data = new ServiceData();
                serviceNode.setUserData(data);
            }
            return (ServiceData) data;
        }
    }

    // ---------------------------------------------------------------- description

    public String getServiceType() {
        return serviceNode.getNodeValue("serviceType");
    }

    public String getServiceID() {
        return serviceNode.getNodeValue("serviceId");
    }

    public String getSCPDURL() {
        return serviceNode.getNodeValue("SCPDURL");
    }

    public String getControlURL() {
        return serviceNode.getNodeValue("controlURL");
    }

    public String getEventSubURL() {
        return serviceNode.getNodeValue("eventSubURL");
    }

    /**
     * Whether a request path names this URL of the description; an absolute or relative URL
     * counts by its path, a query is passed over.
     */
    private static boolean isURL(String descriptionURL, String uri) {
        if (descriptionURL == null || descriptionURL.length() == 0 || uri == null) {
            return false;
        }
        return stripQuery(HTTP.getRelativeURL(descriptionURL)).equals(
                stripQuery(HTTP.getRelativeURL(uri)));
    }

    private static String stripQuery(String uri) {
        int index = uri.indexOf('?');
        return (index < 0) ? uri : uri.substring(0, index);
    }

    public boolean isSCPDURL(String uri) {
        return isURL(getSCPDURL(), uri);
    }

    public boolean isControlURL(String uri) {
        return isURL(getControlURL(), uri);
    }

    public boolean isEventSubURL(String uri) {
        return isURL(getEventSubURL(), uri);
    }

    /**
     * Whether the name is this service's type or ID, or the end of its ID.
     */
    public boolean isService(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        return name.equals(getServiceType()) || name.equals(getServiceID())
                || getServiceID().endsWith(name);
    }

    /**
     * The root device set by setRootDevice, else the one whose description holds this service.
     */
    public Device getRootDevice() {
        Device rootDevice = getServiceData().getRootDevice();
        if (rootDevice != null) {
            return rootDevice;
        }
        Object data = serviceNode.getRootNode().getUserData();
        return (data instanceof Device) ? (Device) data : null;
    }

    public void setRootDevice(Device device) {
        getServiceData().setRootDevice(device);
    }

    // ---------------------------------------------------------------- SCPD

    /**
     * Takes the SCPD of this service.
     * 
     * @throws InvalidDescriptionException when the text is no XML document
     */
    public void loadSCPD(String scpdStr) throws InvalidDescriptionException {
        try {
            Node scpdNode = UPnP.getXMLParser().parse(scpdStr);
            getServiceData().setSCPDNode(scpdNode);
        } catch (ParserException e) {
            throw new InvalidDescriptionException(e);
        }
    }

    /**
     * The SCPD: the one loaded, or for a service of a device found on the network, the one read
     * from its SCPDURL (null when that fails).
     */
    public Node getSCPDNode() {
        ServiceData data = getServiceData();
        synchronized (data) {
            if (data.getSCPDNode() != null) {
                return data.getSCPDNode();
            }
            Device rootDevice = getRootDevice();
            if (rootDevice == null || rootDevice.isRunning()) {
                return null;
            }
            String scpdURL = rootDevice.getAbsoluteURL(getSCPDURL());
            if (!HTTP.isAbsoluteURL(scpdURL)) {
                return null;
            }
            HTTPRequest httpReq = new HTTPRequest();
            httpReq.setMethod(HTTP.GET);
            httpReq.setURI(scpdURL, true);
            HTTPResponse httpRes = httpReq.post(HTTP.getHost(scpdURL), HTTP.getPort(scpdURL));
            if (!httpRes.isSuccessful()) {
                logger.warn("Cannot read SCPD " + scpdURL + ": " + httpRes.getStatusCode());
                return null;
            }
            try {
                data.setSCPDNode(UPnP.getXMLParser().parse(httpRes.getContentString()));
            } catch (ParserException e) {
                logger.warn("Invalid SCPD " + scpdURL + ": " + e.getMessage());
            }
            return data.getSCPDNode();
        }
    }

    /**
     * The SCPD as an XML document, or null when there is none.
     */
    public String getSCPDData() {
        Node scpdNode = getSCPDNode();
        if (scpdNode == null) {
            return null;
        }
        return UPnP.XML_DECLARATION + "\n" + scpdNode.toString();
    }

    public ActionList getActionList() {
        ActionList actionList = new ActionList();
        Node scpdNode = getSCPDNode();
        Node actionListNode = (scpdNode == null) ? null : scpdNode.getNode(ActionList.ELEM_NAME);
        if (actionListNode == null) {
            return actionList;
        }
        for (int n = 0; n < actionListNode.getNNodes(); n++) {
            Node node = actionListNode.getNode(n);
            if (Action.isActionNode(node)) {
                actionList.add(new Action(serviceNode, node));
            }
        }
        return actionList;
    }

    /**
     * The action with this name, or null.
     */
    public Action getAction(String actionName) {
        ActionList actionList = getActionList();
        for (int n = 0; n < actionList.size(); n++) {
            Action action = actionList.getAction(n);
            if (action.getName().equals(actionName)) {
                return action;
            }
        }
        return null;
    }

    public ServiceStateTable getServiceStateTable() {
        ServiceStateTable stateTable = new ServiceStateTable();
        Node scpdNode = getSCPDNode();
        Node stateTableNode = (scpdNode == null) ? null : scpdNode
                .getNode(ServiceStateTable.ELEM_NAME);
        if (stateTableNode == null) {
            return stateTable;
        }
        for (int n = 0; n < stateTableNode.getNNodes(); n++) {
            Node node = stateTableNode.getNode(n);
            if (StateVariable.isStateVariableNode(node)) {
                stateTable.add(new StateVariable(serviceNode, node));
            }
        }
        return stateTable;
    }

    /**
     * The state variable with this name, or null.
     */
    public StateVariable getStateVariable(String name) {
        if (name == null) {
            return null;
        }
        ServiceStateTable stateTable = getServiceStateTable();
        for (int n = 0; n < stateTable.size(); n++) {
            StateVariable stateVar = stateTable.getStateVariable(n);
            if (name.equals(stateVar.getName())) {
                return stateVar;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- listeners

    /**
     * The listener every action of the SCPD is dispatched to.
     */
    public void setActionListener(ActionListener listener) {
        ActionList actionList = getActionList();
        for (int n = 0; n < actionList.size(); n++) {
            actionList.getAction(n).setActionListener(listener);
        }
    }

    /**
     * The listener every QueryStateVariable of the SCPD is passed to.
     */
    public void setQueryListener(QueryListener listener) {
        ServiceStateTable stateTable = getServiceStateTable();
        for (int n = 0; n < stateTable.size(); n++) {
            stateTable.getStateVariable(n).setQueryListener(listener);
        }
    }

    // ---------------------------------------------------------------- subscribers

    public SubscriberList getSubscriberList() {
        return getServiceData().getSubscriberList();
    }

    public void addSubscriber(Subscriber sub) {
        getSubscriberList().add(sub);
    }

    public void removeSubscriber(Subscriber sub) {
        getSubscriberList().remove(sub);
    }

    /**
     * The subscriber with this SID (with or without "uuid:"), or null.
     */
    public Subscriber getSubscriber(String sid) {
        Subscriber[] subs = getSubscriberList().toArray(new Subscriber[0]);
        for (Subscriber sub : subs) {
            if (sub.isSID(sid)) {
                return sub;
            }
        }
        return null;
    }

    /**
     * Drops the subscribers whose subscription has run out and returns the others.
     */
    private Subscriber[] getLiveSubscribers() {
        SubscriberList subList = getSubscriberList();
        synchronized (subList) {
            for (int n = subList.size() - 1; n >= 0; n--) {
                if (subList.getSubscriber(n).isExpired()) {
                    subList.remove(n);
                }
            }
            return subList.toArray(new Subscriber[0]);
        }
    }

    /**
     * Sends the variable's value to every subscriber.
     */
    public void notify(StateVariable stateVar) {
        PropertyList propList = new PropertyList();
        propList.add(new Property(stateVar.getName(), stateVar.getValue()));
        for (Subscriber sub : getLiveSubscribers()) {
            notify(sub, propList);
        }
    }

    /**
     * Sends a new subscriber the first event: every evented variable with its value, after each
     * variable's NewSubEventListener has had the chance to bring it up to date.
     */
    public void notifyAllStateVariables(Subscriber sub) {
        ServiceStateTable stateTable = getServiceStateTable();
        for (int n = 0; n < stateTable.size(); n++) {
            StateVariable stateVar = stateTable.getStateVariable(n);
            NewSubEventListener listener = stateVar.getEventListener();
            if (listener != null) {
                listener.eventNewSubscriptionRecieved(stateVar);
            }
        }
        PropertyList propList = new PropertyList();
        for (int n = 0; n < stateTable.size(); n++) {
            StateVariable stateVar = stateTable.getStateVariable(n);
            if (stateVar.isSendEvents()) {
                propList.add(new Property(stateVar.getName(), stateVar.getValue()));
            }
        }
        notify(sub, propList);
    }

    /**
     * One NOTIFY to one subscriber; the events of a subscriber go out one at a time, in SEQ
     * order.
     */
    private void notify(Subscriber sub, PropertyList propList) {
        synchronized (sub) {
            NotifyRequest notifyReq = new NotifyRequest();
            notifyReq.setRequest(sub, propList);
            HTTPResponse res = notifyReq.post(sub.getDeliveryHost(), sub.getDeliveryPort());
            if (!res.isSuccessful()) {
                logger.debug("NOTIFY to " + sub.getDeliveryURL() + " failed: " + res.getStatusCode());
            }
            sub.incrementNotifyCount();
        }
    }

    // ---------------------------------------------------------------- control point subscription

    public String getSID() {
        return getServiceData().getSID();
    }

    public void setSID(String sid) {
        getServiceData().setSID(sid);
    }

    public void clearSID() {
        setSID("");
    }

    public boolean isSubscribed() {
        String sid = getSID();
        return sid != null && sid.length() > 0;
    }
}
