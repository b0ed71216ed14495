package com.dortenia.mediacenter.core.upnp.device;

import com.dortenia.mediacenter.core.upnp.Device;

/**
 * Hears of the root devices a control point finds on the network and of those that leave it.
 */
public interface DeviceChangeListener {

    /**
     * A device met for the first time, its description read.
     */
    void deviceAdded(Device dev);

    /**
     * A device that said byebye.
     */
    void deviceRemoved(Device dev);
}
