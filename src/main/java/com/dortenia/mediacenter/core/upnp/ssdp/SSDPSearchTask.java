/*
 * Task that passes a received SSDP search response to the control point's searchResponseReceived
 * when a pool thread runs it, unless stopped first.
 */
package com.dortenia.mediacenter.core.upnp.ssdp;

import com.dortenia.mediacenter.core.upnp.ControlPoint;

public class SSDPSearchTask extends SSDPTask {

    private SSDPPacket ssdpPacket = null;

    public SSDPSearchTask(ControlPoint controlPoint, SSDPPacket ssdpPacket) {
        super(controlPoint, ssdpPacket);
        this.ssdpPacket = ssdpPacket;
    }

    @Override
    public void handle() {
        this.controlPoint.searchResponseReceived(this.ssdpPacket);
    }
}
