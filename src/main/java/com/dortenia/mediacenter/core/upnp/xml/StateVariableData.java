package com.dortenia.mediacenter.core.upnp.xml;

import com.dortenia.mediacenter.core.upnp.control.NewSubEventListener;
import com.dortenia.mediacenter.core.upnp.control.QueryListener;

/**
 * The value of a state variable node, whether it changed since it was last reported, and its
 * listeners.
 */
public class StateVariableData extends NodeData {

    private String value = "";

    private boolean dirty = false;

    private QueryListener queryListener = null;

    private NewSubEventListener eventListener = null;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public QueryListener getQueryListener() {
        return queryListener;
    }

    public void setQueryListener(QueryListener queryListener) {
        this.queryListener = queryListener;
    }

    public NewSubEventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(NewSubEventListener eventListener) {
        this.eventListener = eventListener;
    }
}
