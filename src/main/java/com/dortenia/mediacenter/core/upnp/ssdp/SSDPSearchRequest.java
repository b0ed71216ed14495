package com.dortenia.mediacenter.core.upnp.ssdp;

import com.dortenia.mediacenter.core.http.HTTPRequest;

/**
 * An M-SEARCH for the devices of a search target, to the SSDP group.
 */
public class SSDPSearchRequest extends HTTPRequest {

    /**
     * @param st the search target, e.g. "upnp:rootdevice" or a device type
     * @param mx the most seconds a device may wait before it answers
     */
    public SSDPSearchRequest(String st, int mx) {
        setMethod(SSDP.M_SEARCH);
        setURI("*");
        setHost(SSDP.getAddress(), SSDP.getPort());
        setHeader(SSDP.MAN, SSDP.DISCOVER);
        setHeader(SSDP.MX, Integer.toString(mx));
        setHeader(SSDP.ST, st);
    }
}
