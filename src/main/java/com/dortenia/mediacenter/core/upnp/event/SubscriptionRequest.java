package com.dortenia.mediacenter.core.upnp.event;

import com.dortenia.mediacenter.core.http.HTTPRequest;

/**
 * A GENA SUBSCRIBE (new or renewal) or UNSUBSCRIBE request a device has read. It is answered on
 * the connection of the request it was made from.
 */
public class SubscriptionRequest extends HTTPRequest {

    public SubscriptionRequest(HTTPRequest httpReq) {
        set(httpReq);
    }

    public boolean isUnsubscribeRequest() {
        return isMethod(Subscription.UNSUBSCRIBE_METHOD);
    }

    public String getNT() {
        return getHeaderValue(Subscription.NT);
    }

    public boolean hasCallback() {
        return getCallback().length() > 0;
    }

    /**
     * The first URL of the CALLBACK header, e.g. "http://192.168.1.2:4004/evt" for
     * "<http://192.168.1.2:4004/evt>", "" when there is none.
     */
    public String getCallback() {
        String value = getHeaderValue(Subscription.CALLBACK);
        int start = value.indexOf('<');
        int end = value.indexOf('>', start + 1);
        if (start < 0 || end < 0) {
            return "";
        }
        return value.substring(start + 1, end).trim();
    }

    public boolean hasSID() {
        return getSID().length() > 0;
    }

    /**
     * The SID without its "uuid:".
     */
    public String getSID() {
        return Subscription.getSID(getHeaderValue(Subscription.SID));
    }

    /**
     * The seconds asked for, Subscription.DEFAULT_TIMEOUT when the request gives none.
     */
    public long getTimeout() {
        return Subscription.getTimeout(getHeaderValue(Subscription.TIMEOUT));
    }
}
