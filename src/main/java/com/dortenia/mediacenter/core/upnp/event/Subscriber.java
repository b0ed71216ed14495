package com.dortenia.mediacenter.core.upnp.event;

import com.dortenia.mediacenter.core.http.HTTP;

/**
 * A control point subscribed to a local service: its SID, the URL its events go to, how long the
 * subscription lasts and the SEQ of its next event.
 */
public class Subscriber {

    /**
     * The largest SEQ; the one after it is 1.
     */
    private static final long MAX_NOTIFY_COUNT = 0xFFFFFFFFL;

    private String sid = "";

    private String deliveryURL = "";

    private String deliveryHost = "";

    private int deliveryPort = HTTP.DEFAULT_PORT;

    private String deliveryPath = "/";

    private long timeOut = Subscription.DEFAULT_TIMEOUT;

    private long notifyCount = 0;

    private long subscriptionTime = 0;

    public String getSID() {
        return sid;
    }

    public void setSID(String sid) {
        this.sid = Subscription.getSID(sid);
    }

    /**
     * Whether the SID (with or without "uuid:") is this subscriber's.
     */
    public boolean isSID(String sid) {
        return this.sid.length() > 0 && this.sid.equals(Subscription.getSID(sid));
    }

    public String getDeliveryURL() {
        return deliveryURL;
    }

    public void setDeliveryURL(String url) {
        deliveryURL = url;
        deliveryHost = HTTP.getHost(url);
        deliveryPort = HTTP.getPort(url);
        deliveryPath = HTTP.getRelativeURL(url);
    }

    public String getDeliveryHost() {
        return deliveryHost;
    }

    public int getDeliveryPort() {
        return deliveryPort;
    }

    public String getDeliveryPath() {
        return deliveryPath;
    }

    /**
     * Seconds the subscription lasts from its last renewal, Subscription.INFINITE_VALUE for ever.
     */
    public long getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(long value) {
        timeOut = value;
    }

    /**
     * Starts the subscription's time anew, on subscribe and on renewal.
     */
    public void renew() {
        subscriptionTime = System.currentTimeMillis();
    }

    public boolean isExpired() {
        if (timeOut == Subscription.INFINITE_VALUE) {
            return false;
        }
        return System.currentTimeMillis() > subscriptionTime + timeOut * 1000;
    }

    /**
     * The SEQ of the next event: 0 for the first.
     */
    public long getNotifyCount() {
        return notifyCount;
    }

    public void incrementNotifyCount() {
        notifyCount = (notifyCount == MAX_NOTIFY_COUNT) ? 1 : notifyCount + 1;
    }
}
