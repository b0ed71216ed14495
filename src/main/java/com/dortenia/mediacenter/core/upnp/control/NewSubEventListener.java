package com.dortenia.mediacenter.core.upnp.control;

import com.dortenia.mediacenter.core.upnp.StateVariable;

/**
 * Told of a new subscription to the service of a state variable, before the first event goes to
 * the subscriber, so it can bring the variable up to date.
 */
public interface NewSubEventListener {

    boolean eventNewSubscriptionRecieved(StateVariable stateVar);
}
