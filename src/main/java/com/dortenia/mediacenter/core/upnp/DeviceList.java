package com.dortenia.mediacenter.core.upnp;

import java.util.Vector;

/**
 * The embedded devices of a device.
 */
public class DeviceList extends Vector<Device> {

    private static final long serialVersionUID = 1L;

    public static final String ELEM_NAME = "deviceList";

    public Device getDevice(int n) {
        return get(n);
    }
}
