package com.dortenia.mediacenter.core.upnp.event;

import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.upnp.UPnP;
import com.dortenia.mediacenter.core.xml.Node;
import com.dortenia.mediacenter.core.xml.ParserException;
import com.dortenia.mediacenter.core.xml.XML;

/**
 * A GENA NOTIFY: the event a device sends a subscriber, holding state variable values in an
 * e:propertyset. A control point reads one back from the request its server received.
 */
public class NotifyRequest extends HTTPRequest {

    public static final String NOTIFY = "NOTIFY";

    public static final String PROPERTYSET = "propertyset";

    public static final String PROPERTY = "property";

    public NotifyRequest() {
    }

    /**
     * Takes over a NOTIFY a control point's server has read.
     */
    public NotifyRequest(HTTPRequest httpReq) {
        set(httpReq);
    }

    /**
     * Makes this the subscriber's next event, with these values; it is posted to the host and
     * port of its delivery URL.
     */
    public void setRequest(Subscriber sub, PropertyList propList) {
        setMethod(NOTIFY);
        setURI(sub.getDeliveryPath());
        setContentType(XML.DEFAULT_CONTENT_TYPE);
        setHeader(Subscription.NT, Subscription.EVENT);
        setHeader(Subscription.NTS, Subscription.PROPCHANGE);
        setHeader(Subscription.SID, Subscription.toSIDHeaderString(sub.getSID()));
        setHeader(Subscription.SEQ, Long.toString(sub.getNotifyCount()));

        Node propSetNode = new Node("e:" + PROPERTYSET);
        propSetNode.setAttribute("xmlns:e", UPnP.XMLNS_EVENT);
        for (int n = 0; n < propList.size(); n++) {
            Property prop = propList.getProperty(n);
            Node propNode = new Node("e:" + PROPERTY);
            Node varNode = new Node(prop.getName());
            varNode.setValue(prop.getValue());
            propNode.addNode(varNode);
            propSetNode.addNode(propNode);
        }
        setContent(UPnP.XML_DECLARATION + "\n" + propSetNode.toString());
    }

    /**
     * The SID without its "uuid:".
     */
    public String getSID() {
        return Subscription.getSID(getHeaderValue(Subscription.SID));
    }

    /**
     * The SEQ, 0 when it is absent or no number.
     */
    public long getSEQ() {
        try {
            return Long.parseLong(getHeaderValue(Subscription.SEQ).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The values of the property set; empty when the body is none.
     */
    public PropertyList getPropertyList() {
        PropertyList propList = new PropertyList();
        Node propSetNode;
        try {
            propSetNode = UPnP.getXMLParser().parse(getContentString());
        } catch (ParserException e) {
            return propList;
        }
        for (int n = 0; n < propSetNode.getNNodes(); n++) {
            Node propNode = propSetNode.getNode(n);
            if (propNode.getNNodes() == 0) {
                continue;
            }
            Node varNode = propNode.getNode(0);
            propList.add(new Property(varNode.getName(), varNode.getValue()));
        }
        return propList;
    }
}
