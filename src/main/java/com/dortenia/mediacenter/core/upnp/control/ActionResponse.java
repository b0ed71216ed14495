package com.dortenia.mediacenter.core.upnp.control;

import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.ArgumentList;
import com.dortenia.mediacenter.core.upnp.soap.SOAP;
import com.dortenia.mediacenter.core.xml.Node;

/**
 * The answer to a SOAP action: the output arguments in a u:ActionNameResponse element, or a
 * fault.
 */
public class ActionResponse extends ControlResponse {

    public ActionResponse() {
    }

    public ActionResponse(HTTPResponse httpRes) {
        super(httpRes);
    }

    /**
     * Makes this the 200 answer of the action, holding its output arguments.
     */
    public void setResponse(Action action) {
        setStatusCode(HTTPStatus.OK);

        Node envNode = SOAP.createEnvelopeBodyNode();
        envNode.getNode(0).addNode(ActionRequest.createArgumentsNode(
                action.getName() + SOAP.RESPONSE, action.getService().getServiceType(),
                action.getOutputArgumentList()));
        setEnvelopeNode(envNode);
    }

    /**
     * The output arguments of an answer read back, in their order.
     */
    public ArgumentList getResponse() {
        Node bodyNode = getBodyNode();
        return ActionRequest.toArgumentList((bodyNode == null || !bodyNode.hasNodes()) ? null
                : bodyNode.getNode(0));
    }
}
