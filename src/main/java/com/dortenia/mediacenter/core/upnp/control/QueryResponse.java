package com.dortenia.mediacenter.core.upnp.control;

import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.upnp.StateVariable;
import com.dortenia.mediacenter.core.upnp.UPnP;
import com.dortenia.mediacenter.core.upnp.soap.SOAP;
import com.dortenia.mediacenter.core.xml.Node;

/**
 * The answer to a QueryStateVariable: the value of the variable.
 */
public class QueryResponse extends ControlResponse {

    public void setResponse(StateVariable stateVar) {
        setStatusCode(HTTPStatus.OK);

        Node resNode = new Node("u:QueryStateVariable" + SOAP.RESPONSE);
        resNode.setAttribute("xmlns:u", UPnP.XMLNS_CONTROL);
        resNode.setNode("return", stateVar.getValue());
        Node envNode = SOAP.createEnvelopeBodyNode();
        envNode.getNode(0).addNode(resNode);
        setEnvelopeNode(envNode);
    }
}
