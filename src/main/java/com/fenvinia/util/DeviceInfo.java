package com.fenvinia.util;

/**
 * The receiver's state as shown to senders: open while its cast code is announced, and its name.
 */
public class DeviceInfo {
    public boolean open;
    public String name;
}
