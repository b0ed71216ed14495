package com.dortenia.mediacenter.core.upnp;

import java.util.Vector;

/**
 * The state variables of a service.
 */
public class ServiceStateTable extends Vector<StateVariable> {

    private static final long serialVersionUID = 1L;

    public static final String ELEM_NAME = "serviceStateTable";

    public StateVariable getStateVariable(int n) {
        return get(n);
    }
}
