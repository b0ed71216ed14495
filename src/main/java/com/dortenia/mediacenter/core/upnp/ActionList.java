package com.dortenia.mediacenter.core.upnp;

import java.util.Vector;

/**
 * The actions of a service.
 */
public class ActionList extends Vector<Action> {

    private static final long serialVersionUID = 1L;

    public static final String ELEM_NAME = "actionList";

    public Action getAction(int n) {
        return get(n);
    }
}
