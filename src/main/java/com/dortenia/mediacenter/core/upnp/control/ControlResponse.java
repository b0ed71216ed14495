package com.dortenia.mediacenter.core.upnp.control;

import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.upnp.UPnP;
import com.dortenia.mediacenter.core.upnp.UPnPStatus;
import com.dortenia.mediacenter.core.upnp.soap.SOAP;
import com.dortenia.mediacenter.core.upnp.soap.SOAPResponse;
import com.dortenia.mediacenter.core.xml.Node;

/**
 * The answer of a device to a control request, or a SOAP fault carrying a UPnP error.
 */
public class ControlResponse extends SOAPResponse {

    public static final String FAULT_CODE = "Client";

    public static final String FAULT_STRING = "UPnPError";

    public ControlResponse() {
        setHeader("SERVER", UPnP.getServerName());
        setHeader("EXT", "");
    }

    public ControlResponse(HTTPResponse httpRes) {
        super(httpRes);
    }

    /**
     * Makes this a 500 response whose SOAP fault holds the UPnP error.
     */
    public void setFaultResponse(int errCode, String errDescr) {
        setStatusCode(HTTPStatus.INTERNAL_SERVER_ERROR);

        Node faultNode = new Node(SOAP.XMLNS + ":" + SOAP.FAULT);
        faultNode.setNode("faultcode", SOAP.XMLNS + ":" + FAULT_CODE);
        faultNode.setNode("faultstring", FAULT_STRING);
        Node detailNode = new Node("detail");
        Node errorNode = new Node(FAULT_STRING);
        errorNode.setAttribute("xmlns", UPnP.XMLNS_CONTROL);
        errorNode.setNode("errorCode", Integer.toString(errCode));
        errorNode.setNode("errorDescription", errDescr);
        detailNode.addNode(errorNode);
        faultNode.addNode(detailNode);

        Node envNode = SOAP.createEnvelopeBodyNode();
        envNode.getNode(0).addNode(faultNode);
        setEnvelopeNode(envNode);
    }

    /**
     * The UPnP error of a fault read back, or null when the body holds none.
     */
    public UPnPStatus getUPnPError() {
        Node bodyNode = getBodyNode();
        Node faultNode = (bodyNode == null) ? null : bodyNode.getNodeEndsWith(SOAP.FAULT);
        Node detailNode = (faultNode == null) ? null : faultNode.getNode("detail");
        Node errorNode = (detailNode == null) ? null : detailNode.getNodeEndsWith(FAULT_STRING);
        if (errorNode == null) {
            return null;
        }
        int code;
        try {
            code = Integer.parseInt(errorNode.getNodeValue("errorCode").trim());
        } catch (NumberFormatException e) {
            code = 0;
        }
        return new UPnPStatus(code, errorNode.getNodeValue("errorDescription"));
    }
}
