package com.dortenia.mediacenter.core.upnp;

import com.dortenia.mediacenter.core.upnp.control.ActionListener;
import com.dortenia.mediacenter.core.upnp.xml.ActionData;
import com.dortenia.mediacenter.core.xml.Node;

/**
 * An action of a service's SCPD. Its argument values and listener are kept with the SCPD nodes,
 * so every wrapper of the same action sees them; its status is the wrapper's own.
 */
public class Action {

    public static final String ELEM_NAME = "action";

    private Node serviceNode;

    private Node actionNode;

    private UPnPStatus upnpStatus = new UPnPStatus();

    /**
     * Whether this wrapper holds the output lock of its action.
     */
    private boolean lockedOutputArgument = false;

    public Action(Node serviceNode, Node actionNode) {
        this.serviceNode = serviceNode;
        this.actionNode = actionNode;
    }

    /**
     * A copy of the action whose argument values are its own: a request of a control point sets
     * its inputs and reads its outputs on it. Its service is the same; it has no listener.
     */
    public Action(Action action) {
        this(action.serviceNode, copy(action.actionNode));
    }

    private static Node copy(Node node) {
        Node copy = new Node(node.getName());
        copy.setValue(node.getValue());
        for (int n = 0; n < node.getNNodes(); n++) {
            copy.addNode(copy(node.getNode(n)));
        }
        return copy;
    }

    public static boolean isActionNode(Node node) {
        return ELEM_NAME.equals(node.getName());
    }

    public Service getService() {
        return new Service(serviceNode);
    }

    public String getName() {
        return actionNode.getNodeValue("name");
    }

    private ActionData getActionData() {
        synchronized (actionNode) {
            Object data = actionNode.getUserData();
            if (!(data instanceof ActionData)) {
                data = new ActionData();
                actionNode.setUserData(data);
            }
            return (ActionData) data;
        }
    }

    // ---------------------------------------------------------------- arguments

    public ArgumentList getArgumentList() {
        ArgumentList argumentList = new ArgumentList();
        Node argumentListNode = actionNode.getNode(ArgumentList.ELEM_NAME);
        if (argumentListNode == null) {
            return argumentList;
        }
        for (int n = 0; n < argumentListNode.getNNodes(); n++) {
            Node argumentNode = argumentListNode.getNode(n);
            if (Argument.ELEM_NAME.equals(argumentNode.getName())) {
                argumentList.add(new Argument(serviceNode, argumentNode));
            }
        }
        return argumentList;
    }

    public ArgumentList getInputArgumentList() {
        ArgumentList allArgList = getArgumentList();
        ArgumentList argList = new ArgumentList();
        for (int n = 0; n < allArgList.size(); n++) {
            Argument arg = allArgList.getArgument(n);
            if (arg.isInDirection()) {
                argList.add(arg);
            }
        }
        return argList;
    }

    public ArgumentList getOutputArgumentList() {
        ArgumentList allArgList = getArgumentList();
        ArgumentList argList = new ArgumentList();
        for (int n = 0; n < allArgList.size(); n++) {
            Argument arg = allArgList.getArgument(n);
            if (arg.isOutDirection()) {
                argList.add(arg);
            }
        }
        return argList;
    }

    /**
     * The argument with this name, or null.
     */
    public Argument getArgument(String name) {
        return getArgumentList().getArgument(name);
    }

    /**
     * The value of the argument, null when the action has no such argument.
     */
    public String getArgumentValue(String name) {
        Argument arg = getArgument(name);
        return (arg == null) ? null : arg.getValue();
    }

    /**
     * Sets the value of the argument; a name the action lacks is passed over.
     */
    public void setArgumentValue(String name, String value) {
        Argument arg = getArgument(name);
        if (arg != null) {
            arg.setValue(value);
        }
    }

    public void setArgumentValue(String name, int value) {
        setArgumentValue(name, Integer.toString(value));
    }

    /**
     * Copies the values of the list into the arguments of the same names.
     * 
     * @return false when the list names an argument the action lacks
     */
    public boolean setArgumentValues(ArgumentList argList) {
        boolean allKnown = true;
        for (int n = 0; n < argList.size(); n++) {
            Argument srcArg = argList.getArgument(n);
            Argument arg = getArgument(srcArg.getName());
            if (arg == null) {
                allKnown = false;
                continue;
            }
            arg.setValue(srcArg.getValue());
        }
        return allKnown;
    }

    /**
     * Gives the argument the value of its related state variable.
     * 
     * @return false when the argument or its state variable is missing
     */
    public boolean setArgumentValueFromRelatedStateVariable(String name) {
        Argument arg = getArgument(name);
        if (arg == null) {
            return false;
        }
        StateVariable stateVar = arg.getRelatedStateVariable();
        if (stateVar == null) {
            return false;
        }
        arg.setValue(stateVar.getValue());
        return true;
    }

    /**
     * Gives the argument's related state variable the argument's value.
     * 
     * @return false when the argument or its state variable is missing
     */
    public boolean setRelatedStateVariableFromArgument(String name) {
        Argument arg = getArgument(name);
        StateVariable stateVar = (arg == null) ? null : arg.getRelatedStateVariable();
        if (stateVar == null) {
            return false;
        }
        stateVar.setValue(arg.getValue());
        return true;
    }

    /**
     * With true, waits for and takes the lock of this action's output arguments, so that no other
     * request of the same action sets them until this one's response is written (the device then
     * releases it); with false, releases it.
     */
    public void setLockedOutputArgument(boolean locked) {
        if (locked == lockedOutputArgument) {
            return;
        }
        if (locked) {
            getActionData().getOutputLock().lock();
        } else {
            getActionData().getOutputLock().unlock();
        }
        lockedOutputArgument = locked;
    }

    // ---------------------------------------------------------------- control

    public ActionListener getActionListener() {
        return getActionData().getActionListener();
    }

    public void setActionListener(ActionListener listener) {
        getActionData().setActionListener(listener);
    }

    /**
     * Sets the error an answer to a failed action reports, with the code's standard description.
     */
    public void setStatus(int code) {
        setStatus(code, UPnPStatus.code2String(code));
    }

    public void setStatus(int code, String description) {
        upnpStatus = new UPnPStatus(code, description);
    }

    public UPnPStatus getStatus() {
        return upnpStatus;
    }
}
