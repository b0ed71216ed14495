/*
 * Per-action node data holding the listener that handles the action, the control response last set
 * for it, and a mutex guarding its output arguments.
 */
package com.dortenia.mediacenter.core.upnp.xml;

import com.dortenia.mediacenter.core.upnp.control.ActionListener;
import com.dortenia.mediacenter.core.upnp.control.ControlResponse;
import com.dortenia.mediacenter.core.util.Mutex;

public class ActionData extends NodeData {
    private ActionListener actionListener = null;

    private ControlResponse ctrlRes = null;

    /**
     * Held by the request whose output arguments are locked, until its response is written.
     */
    private final Mutex outputLock = new Mutex();

    public ActionListener getActionListener() {
        return actionListener;
    }

    public ControlResponse getControlResponse() {
        return ctrlRes;
    }

    /**
     * Final and created with the object, so every caller locking the output gets the same mutex
     * instance.
     */
    public Mutex getOutputLock() {
        return outputLock;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setControlResponse(ControlResponse ctrlRes) {
        this.ctrlRes = ctrlRes;
    }
}
