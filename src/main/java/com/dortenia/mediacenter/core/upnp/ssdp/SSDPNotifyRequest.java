package com.dortenia.mediacenter.core.upnp.ssdp;

import com.dortenia.mediacenter.core.http.HTTPRequest;

/**
 * An SSDP NOTIFY (ssdp:alive or ssdp:byebye) to the SSDP group.
 */
public class SSDPNotifyRequest extends HTTPRequest {

    public SSDPNotifyRequest() {
        setMethod(SSDP.NOTIFY);
        setURI("*");
        setHost(SSDP.getAddress(), SSDP.getPort());
    }

    public void setNT(String value) {
        setHeader(SSDP.NT, value);
    }

    public void setNTS(String value) {
        setHeader(SSDP.NTS, value);
    }

    public void setUSN(String value) {
        setHeader(SSDP.USN, value);
    }

    public void setLocation(String value) {
        setHeader(SSDP.LOCATION, value);
    }

    public void setLeaseTime(int seconds) {
        setHeader(SSDP.CACHE_CONTROL, SSDP.MAX_AGE + "=" + seconds);
    }

    public void setServer(String value) {
        setHeader(SSDP.SERVER, value);
    }
}
