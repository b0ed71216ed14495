package com.dortenia.mediacenter.core.upnp.event;

import java.util.Vector;

/**
 * A Class representing a list of subscribers
 * 
 */
public class SubscriberList extends Vector<Subscriber> {

    private static final long serialVersionUID = 1L;

    /**
     * Returns the subscriber identified by index
     * 
     * @param index
     *            Index of the element to return
     * @return subscriber
     */
    public Subscriber getSubscriber(int index) {
        Subscriber subscriber = null;

        // Any failure, including an index outside 0..size()-1, makes this return null instead of
        // throwing.
        try {
            subscriber = get(index);
        } catch (Exception ex) {
        }
        return subscriber;
    }

}
