package com.dortenia.mediacenter.core.upnp.event;

import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.upnp.UPnP;

/**
 * The answer of a device to a SUBSCRIBE or UNSUBSCRIBE.
 */
public class SubscriptionResponse extends HTTPResponse {

    public SubscriptionResponse(int statusCode) {
        setStatusCode(statusCode);
        setHeader("SERVER", UPnP.getServerName());
        setContentLength(0);
    }

    public void setSID(String sid) {
        setHeader(Subscription.SID, Subscription.toSIDHeaderString(sid));
    }

    public void setTimeout(long value) {
        setHeader(Subscription.TIMEOUT, Subscription.toTimeoutHeaderString(value));
    }
}
