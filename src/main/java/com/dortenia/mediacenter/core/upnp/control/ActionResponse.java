package com.dortenia.mediacenter.core.upnp.control;

import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPStatus;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Argument;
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

        Node resNode = new Node("u:" + action.getName() + SOAP.RESPONSE);
        resNode.setAttribute("xmlns:u", action.getService().getServiceType());
        ArgumentList argList = action.getOutputArgumentList();
        for (int n = 0; n < argList.size(); n++) {
            Argument arg = argList.getArgument(n);
            Node argNode = new Node(arg.getName());
            argNode.setValue(arg.getValue());
            resNode.addNode(argNode);
        }
        Node envNode = SOAP.createEnvelopeBodyNode();
        envNode.getNode(0).addNode(resNode);
        setEnvelopeNode(envNode);
    }

    /**
     * The output arguments of an answer read back, in their order.
     */
    public ArgumentList getResponse() {
        ArgumentList argList = new ArgumentList();
        Node bodyNode = getBodyNode();
        if (bodyNode == null || !bodyNode.hasNodes()) {
            return argList;
        }
        Node resNode = bodyNode.getNode(0);
        for (int n = 0; n < resNode.getNNodes(); n++) {
            Node argNode = resNode.getNode(n);
            argList.add(new Argument(SOAP.getLocalName(argNode.getName()), argNode.getValue()));
        }
        return argList;
    }
}
