package com.dortenia.mediacenter.core.upnp.control;

import com.dortenia.mediacenter.core.upnp.StateVariable;

/**
 * Answers a QueryStateVariable of a local service.
 */
public interface QueryListener {

    /**
     * @return true when the variable holds the value to answer with, false to answer with a fault
     */
    boolean queryControlReceived(StateVariable stateVar);
}
