package com.dortenia.mediacenter.core.upnp;

import com.dortenia.mediacenter.core.upnp.xml.ArgumentData;
import com.dortenia.mediacenter.core.xml.Node;

/**
 * An argument of an action: its name, direction and related state variable come from the SCPD,
 * its value is kept with its node, so every wrapper of that node sees it.
 */
public class Argument {

    public static final String ELEM_NAME = "argument";

    public static final String IN = "in";

    public static final String OUT = "out";

    private Node serviceNode;

    private Node argumentNode;

    public Argument(Node serviceNode, Node argumentNode) {
        this.serviceNode = serviceNode;
        this.argumentNode = argumentNode;
    }

    /**
     * A named value on its own, e.g. one read from a SOAP body.
     */
    public Argument(String name, String value) {
        this.serviceNode = null;
        this.argumentNode = new Node(ELEM_NAME);
        argumentNode.setNode("name", name);
        setValue(value);
    }

    public Service getService() {
        return (serviceNode == null) ? null : new Service(serviceNode);
    }

    public String getName() {
        return argumentNode.getNodeValue("name");
    }

    public String getDirection() {
        return argumentNode.getNodeValue("direction");
    }

    public boolean isInDirection() {
        return IN.equalsIgnoreCase(getDirection().trim());
    }

    public boolean isOutDirection() {
        return OUT.equalsIgnoreCase(getDirection().trim());
    }

    public String getRelatedStateVariableName() {
        return argumentNode.getNodeValue("relatedStateVariable");
    }

    /**
     * The state variable the SCPD relates to this argument, or null.
     */
    public StateVariable getRelatedStateVariable() {
        Service service = getService();
        if (service == null) {
            return null;
        }
        return service.getStateVariable(getRelatedStateVariableName());
    }

    private ArgumentData getArgumentData() {
        synchronized (argumentNode) {
            Object data = argumentNode.getUserData();
            if (!(data instanceof ArgumentData)) {
                data = new ArgumentData();
                argumentNode.setUserData(data);
            }
            return (ArgumentData) data;
        }
    }

    public String getValue() {
        return getArgumentData().getValue();
    }

    public void setValue(String value) {
        getArgumentData().setValue((value == null) ? "" : value);
    }

    public void setValue(int value) {
        setValue(Integer.toString(value));
    }
}
