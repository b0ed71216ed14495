/*
 * Serializable description of one sink reachable at a host, with a code, a name, flags and a
 * receiver kind. The constructor fills every field except updateTime, which stays 0 until
 * setUpdateTime is called. SinkManager stamps that time to track when the sink was last seen.
 */
package com.fenvinia.sink;

import java.io.Serializable;

public class Sink implements Serializable {

    /**
     * Receiver kinds compared by isPlayer and isRemote; any other value makes both return false.
     */
    public static final int RECEIVER_PLAYER = 1;
    public static final int RECEIVER_REMOTE = 2;

    private String code;
    private String name;
    private String host;
    private boolean amlogic;
    private boolean discoverable;
    private int receiver;
    private boolean secure;
    /**
     * Milliseconds from System.currentTimeMillis as set by the manager; 0 means never stamped.
     */
    private long updateTime;

    /**
     * The two leading booleans are adjacent, so passing them in the wrong order still compiles.
     */
    public Sink(String code, String name, String host, boolean isAmlogic, boolean isDiscoverable, int receiver, boolean secure) {
        this.code = code;
        this.name = name;
        this.host = host;
        this.amlogic = isAmlogic;
        this.discoverable = isDiscoverable;
        this.receiver = receiver;
        this.secure = secure;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getReceiver() {
        return receiver;
    }

    public boolean isRemote() {
        return receiver == RECEIVER_REMOTE;
    }

    public boolean isPlayer() {
        return receiver == RECEIVER_PLAYER;
    }

    public boolean isDiscoverable() {
        return discoverable;
    }

    public boolean isSecure() {
        return secure;
    }

    @Override
    public String toString() {
        // Leaves out secure and updateTime, and labels the two flags with is-prefixed names.
        return "Sink{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", host='" + host + '\'' +
                ", isAmlogic=" + amlogic +
                ", isDiscoverable=" + discoverable +
                ", receiver=" + receiver +
                '}';
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setAmlogic(boolean isAmlogic) {
        this.amlogic = isAmlogic;
    }

    public boolean isAmlogic() {
        return amlogic;
    }

    public void setDiscoverable(boolean isDiscoverable) {
        this.discoverable = isDiscoverable;
    }

    public void setReceiver(int receiver) {
        this.receiver = receiver;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }
}
