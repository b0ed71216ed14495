package com.dortenia.mediacenter.core.upnp.soap;

import com.dortenia.mediacenter.core.http.HTTP;
import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.upnp.UPnP;
import com.dortenia.mediacenter.core.xml.Node;
import com.dortenia.mediacenter.core.xml.XML;

/**
 * An HTTP request carrying a SOAP envelope: built and posted by a control point, or taken from a
 * request an HTTP server has read.
 */
public class SOAPRequest extends HTTPRequest {

    private Node envelopeNode = null;

    public SOAPRequest() {
        setMethod(HTTP.POST);
        setContentType(XML.DEFAULT_CONTENT_TYPE);
    }

    /**
     * Takes over a request read by a server, to be answered on its connection.
     */
    public SOAPRequest(HTTPRequest httpReq) {
        set(httpReq);
    }

    /**
     * The SOAPACTION header without its quotes, e.g. "urn:schemas-upnp-org:service:AVTransport:1#Play".
     */
    public String getSOAPAction() {
        String value = getHeaderValue(SOAP.SOAPACTION).trim();
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public void setSOAPAction(String action) {
        setHeader(SOAP.SOAPACTION, "\"" + action + "\"");
    }

    /**
     * The envelope of the body, or null when the body is no XML document.
     */
    public synchronized Node getEnvelopeNode() {
        if (envelopeNode == null) {
            envelopeNode = SOAP.parseEnvelope(getContentString());
        }
        return envelopeNode;
    }

    public Node getBodyNode() {
        Node envNode = getEnvelopeNode();
        return (envNode == null) ? null : envNode.getNodeEndsWith(SOAP.BODY);
    }

    /**
     * Makes the envelope the body of this request.
     */
    public void setEnvelopeNode(Node node) {
        envelopeNode = node;
        setContent(UPnP.XML_DECLARATION + "\n" + node.toString());
    }
}
