package com.dortenia.mediacenter.core.upnp.xml;

import com.dortenia.mediacenter.core.upnp.control.ActionListener;
import com.dortenia.mediacenter.core.upnp.control.ControlResponse;

/**
 * Node data that carries the action listener and control response attached to an action node. Both
 * are null until set.
 */
public class ActionData extends NodeData {
    private ActionListener actionListener = null;

    private ControlResponse ctrlRes = null;

    public ActionListener getActionListener() {
        return actionListener;
    }

    public ControlResponse getControlResponse() {
        return ctrlRes;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setControlResponse(ControlResponse ctrlRes) {
        this.ctrlRes = ctrlRes;
    }
}
