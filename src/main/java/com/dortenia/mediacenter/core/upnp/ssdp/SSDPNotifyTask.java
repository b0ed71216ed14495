package com.dortenia.mediacenter.core.upnp.ssdp;

import com.dortenia.mediacenter.core.upnp.ControlPoint;

/**
 * The thread to handle the SSDP Notify packet.
 * 
 */
public class SSDPNotifyTask extends SSDPTask {

    private SSDPPacket ssdpPacket;

    /**
     * 
     * The construction method. Set the SSDP packet and the control point.
     * 
     * @param controlPoint
     *            : The control point.
     * @param packet
     *            : The SSDP packet.
     */
    public SSDPNotifyTask(ControlPoint controlPoint, SSDPPacket packet) {
        super(controlPoint, packet);
        // The same packet is also handed to the superclass, but this field lets handle() pass it
        // straight to the control point.
        this.ssdpPacket = packet;
    }

    /**
     * The Notify packet will be handled by the control point.
     * 
     */
    @Override
    public void handle() {
        this.controlPoint.notifyReceived(ssdpPacket);
    }

}
