package com.dortenia.mediacenter.core.upnp.control;

import com.dortenia.mediacenter.core.upnp.Action;

/**
 * Carries out the actions of a local service.
 */
public interface ActionListener {

    /**
     * Called with the action whose input arguments hold the request's values; the listener sets
     * the output arguments, or the status of a failure.
     * 
     * @return true to answer with the output arguments, false to answer with a SOAP fault
     */
    boolean actionControlReceived(ActionRequest request, Action action);

    /**
     * Called once the successful answer of the action has been written.
     */
    boolean actionControlResponsed(ActionRequest request, Action action);
}
