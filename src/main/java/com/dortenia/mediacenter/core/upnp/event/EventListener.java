package com.dortenia.mediacenter.core.upnp.event;

/**
 * Receives the state variable values of the events a control point has subscribed to.
 */
public interface EventListener {

    void eventNotifyReceived(String uuid, long seq, String varName, String value);
}
