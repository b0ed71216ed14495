package com.dortenia.mediacenter.core.upnp.soap;

import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.upnp.UPnP;
import com.dortenia.mediacenter.core.xml.Node;
import com.dortenia.mediacenter.core.xml.XML;

/**
 * An HTTP response carrying a SOAP envelope: built by a device, or read back by a control point.
 */
public class SOAPResponse extends HTTPResponse {

    private Node envelopeNode = null;

    public SOAPResponse() {
        setContentType(XML.DEFAULT_CONTENT_TYPE);
    }

    /**
     * Takes over a response a post has read: status, headers and body.
     */
    public SOAPResponse(HTTPResponse httpRes) {
        setStatusCode(httpRes.getStatusCode());
        for (int n = 0; n < httpRes.getNHeaders(); n++) {
            addHeader(httpRes.getHeader(n).getName(), httpRes.getHeader(n).getValue());
        }
        setReadContent(httpRes.getContent());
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
     * Makes the envelope the body of this response.
     */
    public void setEnvelopeNode(Node node) {
        envelopeNode = node;
        setContent(UPnP.XML_DECLARATION + "\n" + node.toString());
    }
}
