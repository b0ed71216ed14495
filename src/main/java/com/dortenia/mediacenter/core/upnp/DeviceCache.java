package com.dortenia.mediacenter.core.upnp;

import java.util.ArrayList;
import java.util.List;

/**
 * The root devices found on the network, shared by every control point of the process. A control
 * point adds a device once it has read its description and removes it on its byebye; clearCache
 * forgets them all.
 */
public class DeviceCache {

    private static final DeviceCache instance = new DeviceCache();

    private final List<Device> deviceList = new ArrayList<Device>();

    private DeviceCache() {
    }

    public static DeviceCache getInstance() {
        return instance;
    }

    /**
     * The device with this UDN ("uuid:..."): a root device, or one embedded in it; null when none
     * is known.
     */
    public synchronized Device getDeviceByUDN(String udn) {
        if (udn == null) {
            return null;
        }
        for (Device dev : deviceList) {
            Device found = findDevice(dev, udn);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Device findDevice(Device dev, String udn) {
        if (udn.equals(dev.getUDN())) {
            return dev;
        }
        DeviceList devList = dev.getDeviceList();
        for (int n = 0; n < devList.size(); n++) {
            Device found = findDevice(devList.getDevice(n), udn);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Keeps a root device.
     * 
     * @return false when a device with its UDN is already kept
     */
    synchronized boolean addDevice(Device dev) {
        if (getDeviceByUDN(dev.getUDN()) != null) {
            return false;
        }
        deviceList.add(dev);
        return true;
    }

    /**
     * Forgets the root device with this UDN.
     * 
     * @return the device, or null when no root device has it
     */
    synchronized Device removeDevice(String udn) {
        for (int n = 0; n < deviceList.size(); n++) {
            Device dev = deviceList.get(n);
            if (udn.equals(dev.getUDN())) {
                deviceList.remove(n);
                return dev;
            }
        }
        return null;
    }

    public synchronized void clearCache() {
        deviceList.clear();
    }
}
