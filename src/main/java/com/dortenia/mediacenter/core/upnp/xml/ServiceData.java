package com.dortenia.mediacenter.core.upnp.xml;

import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.core.upnp.event.SubscriberList;
import com.dortenia.mediacenter.core.xml.Node;

/**
 * State of a service node: its SCPD, its root device, the subscribers of a local service and the
 * SID of the subscription a control point holds on a remote one.
 */
public class ServiceData extends NodeData {

    private Node scpdNode = null;

    private Device rootDevice = null;

    private final SubscriberList subscriberList = new SubscriberList();

    private String sid = "";

    public Node getSCPDNode() {
        return scpdNode;
    }

    public void setSCPDNode(Node node) {
        scpdNode = node;
    }

    public Device getRootDevice() {
        return rootDevice;
    }

    public void setRootDevice(Device device) {
        rootDevice = device;
    }

    public SubscriberList getSubscriberList() {
        return subscriberList;
    }

    public String getSID() {
        return sid;
    }

    public void setSID(String sid) {
        this.sid = sid;
    }
}
