package com.dortenia.mediacenter.core.upnp.control;

import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Argument;
import com.dortenia.mediacenter.core.upnp.ArgumentList;
import com.dortenia.mediacenter.core.upnp.Service;
import com.dortenia.mediacenter.core.upnp.soap.SOAP;
import com.dortenia.mediacenter.core.xml.Node;

/**
 * A SOAP action request. A device takes it from the HTTP request it read; a control point builds
 * it with setRequest and posts it to the service's control URL.
 */
public class ActionRequest extends ControlRequest {

    public ActionRequest() {
    }

    public ActionRequest(HTTPRequest httpReq) {
        super(httpReq);
    }

    /**
     * The action element of the body, e.g. "u:Play", or null.
     */
    public Node getActionNode() {
        Node bodyNode = getBodyNode();
        if (bodyNode == null || !bodyNode.hasNodes()) {
            return null;
        }
        return bodyNode.getNode(0);
    }

    /**
     * The name of the action, without its prefix; "" when the body holds none.
     */
    public String getActionName() {
        Node actionNode = getActionNode();
        return (actionNode == null) ? "" : SOAP.getLocalName(actionNode.getName());
    }

    /**
     * The arguments of the body, in their order.
     */
    public ArgumentList getArgumentList() {
        return toArgumentList(getActionNode());
    }

    /**
     * The values the children of an action or response element hold, named without their prefix;
     * empty for no element.
     */
    static ArgumentList toArgumentList(Node node) {
        ArgumentList argList = new ArgumentList();
        for (int n = 0; node != null && n < node.getNNodes(); n++) {
            Node argNode = node.getNode(n);
            argList.add(new Argument(SOAP.getLocalName(argNode.getName()), argNode.getValue()));
        }
        return argList;
    }

    /**
     * An element "u:" + name in the service type's namespace, holding the arguments' values.
     */
    static Node createArgumentsNode(String name, String serviceType, ArgumentList argList) {
        Node node = new Node("u:" + name);
        node.setAttribute("xmlns:u", serviceType);
        for (int n = 0; n < argList.size(); n++) {
            Argument arg = argList.getArgument(n);
            Node argNode = new Node(arg.getName());
            argNode.setValue(arg.getValue());
            node.addNode(argNode);
        }
        return node;
    }

    /**
     * Makes this the request of the action with these arguments, addressed to the control URL
     * of the action's service. The method stays as it is (POST unless set otherwise).
     */
    public void setRequest(Action action, ArgumentList argList) {
        Service service = action.getService();
        setRequestHost(service);

        Node envNode = SOAP.createEnvelopeBodyNode();
        envNode.getNode(0).addNode(
                createArgumentsNode(action.getName(), service.getServiceType(), argList));
        setEnvelopeNode(envNode);
        setSOAPAction(service.getServiceType() + "#" + action.getName());
    }

    /**
     * Posts the request and reads the answer; with isKeepAlive the connection stays open for the
     * next post to the same device, until close.
     */
    public ActionResponse post(boolean isKeepAlive) {
        HTTPResponse httpRes = post(getRequestHost(), getRequestPort(), isKeepAlive);
        return new ActionResponse(httpRes);
    }

    /**
     * Sends the request without waiting for an answer, e.g. a stream of remote-control moves.
     * With isKeepAlive the connection stays open for the next one; with false it is closed after
     * this request.
     * 
     * @return false when it could not be sent
     */
    public boolean postNotResponse(boolean isKeepAlive) {
        return postNotResponse(getRequestHost(), getRequestPort(), isKeepAlive);
    }
}
