package com.dortenia.mediacenter.core.upnp.ssdp;

import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPStatus;

import java.util.Calendar;

/**
 * The unicast answer of a device to an M-SEARCH.
 */
public class SSDPSearchResponse extends HTTPResponse {

    public SSDPSearchResponse() {
        setStatusCode(HTTPStatus.OK);
        setDate(Calendar.getInstance());
        setHeader(SSDP.EXT, "");
    }

    public void setLeaseTime(int seconds) {
        setHeader(SSDP.CACHE_CONTROL, SSDP.MAX_AGE + "=" + seconds);
    }

    public void setLocation(String value) {
        setHeader(SSDP.LOCATION, value);
    }

    public void setServer(String value) {
        setHeader(SSDP.SERVER, value);
    }

    public void setST(String value) {
        setHeader(SSDP.ST, value);
    }

    public void setUSN(String value) {
        setHeader(SSDP.USN, value);
    }
}
