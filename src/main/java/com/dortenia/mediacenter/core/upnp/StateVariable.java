package com.dortenia.mediacenter.core.upnp;

import com.dortenia.mediacenter.core.upnp.control.NewSubEventListener;
import com.dortenia.mediacenter.core.upnp.control.QueryListener;
import com.dortenia.mediacenter.core.upnp.xml.StateVariableData;
import com.dortenia.mediacenter.core.xml.Node;

/**
 * A state variable of a service's SCPD. Its value, dirty flag and listeners are kept with its
 * node. A new value marks it dirty; an evented variable (sendEvents="yes") that is dirty is sent
 * to the service's subscribers at once and made clean, while a variable that is not evented stays
 * dirty until the service reports it (e.g. in LastChange) and clears it.
 */
public class StateVariable {

    public static final String ELEM_NAME = "stateVariable";

    private Node serviceNode;

    private Node stateVariableNode;

    public StateVariable(Node serviceNode, Node stateVarNode) {
        this.serviceNode = serviceNode;
        this.stateVariableNode = stateVarNode;
    }

    public static boolean isStateVariableNode(Node node) {
        return ELEM_NAME.equals(node.getName());
    }

    public Service getService() {
        return new Service(serviceNode);
    }

    public String getName() {
        return stateVariableNode.getNodeValue("name");
    }

    public boolean isSendEvents() {
        return "yes".equalsIgnoreCase(stateVariableNode.getAttributeValue("sendEvents"));
    }

    /**
     * The allowedValueRange of the SCPD, or null when it gives none.
     */
    public AllowedValueRange getAllowedValueRange() {
        Node rangeNode = stateVariableNode.getNode(AllowedValueRange.ELEM_NAME);
        return (rangeNode == null) ? null : new AllowedValueRange(rangeNode);
    }

    private StateVariableData getStateVariableData() {
        synchronized (stateVariableNode) {
            Object data = stateVariableNode.getUserData();
            if (!(data instanceof StateVariableData)) {
                data = new StateVariableData();
                stateVariableNode.setUserData(data);
            }
            return (StateVariableData) data;
        }
    }

    // ---------------------------------------------------------------- value

    public String getValue() {
        return getStateVariableData().getValue();
    }

    /**
     * Sets the value; a value other than the current one marks the variable dirty, and a dirty
     * evented variable is sent to the subscribers.
     */
    public void setValue(String value) {
        String newValue = (value == null) ? "" : value;
        StateVariableData data = getStateVariableData();
        boolean send;
        synchronized (data) {
            if (!newValue.equals(data.getValue())) {
                data.setDirty(true);
            }
            data.setValue(newValue);
            send = isSendEvents() && data.isDirty();
            if (send) {
                data.setDirty(false);
            }
        }
        if (send) {
            getService().notify(this);
        }
    }

    public void setValue(int value) {
        setValue(Integer.toString(value));
    }

    /**
     * Sets the value without marking it dirty and without an event.
     */
    public void setValueNoEvent(String value) {
        getStateVariableData().setValue((value == null) ? "" : value);
    }

    public boolean isDirty() {
        return getStateVariableData().isDirty();
    }

    /**
     * Marks the variable changed, so the next setValue reports it even with the same value.
     */
    public void setDirty() {
        getStateVariableData().setDirty(true);
    }

    public void clearDirty() {
        getStateVariableData().setDirty(false);
    }

    // ---------------------------------------------------------------- listeners

    public QueryListener getQueryListener() {
        return getStateVariableData().getQueryListener();
    }

    public void setQueryListener(QueryListener listener) {
        getStateVariableData().setQueryListener(listener);
    }

    public NewSubEventListener getEventListener() {
        return getStateVariableData().getEventListener();
    }

    /**
     * The listener is called when a control point subscribes to the service, before the first
     * event is sent to it, so that it can bring the value up to date.
     */
    public void setEventListener(NewSubEventListener listener) {
        getStateVariableData().setEventListener(listener);
    }
}
