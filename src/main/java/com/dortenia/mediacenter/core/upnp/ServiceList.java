package com.dortenia.mediacenter.core.upnp;

import java.util.Vector;

/**
 * The services of a device.
 */
public class ServiceList extends Vector<Service> {

    private static final long serialVersionUID = 1L;

    public static final String ELEM_NAME = "serviceList";

    public Service getService(int n) {
        return get(n);
    }
}
