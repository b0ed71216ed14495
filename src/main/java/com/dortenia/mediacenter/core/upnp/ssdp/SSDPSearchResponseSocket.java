package com.dortenia.mediacenter.core.upnp.ssdp;

import com.dortenia.mediacenter.core.upnp.ControlPoint;

/**
 * Sends the M-SEARCHes of a control point from one interface and reads the answers the devices
 * send back to it, handing each to the control point through an SSDPSearchTask.
 */
public class SSDPSearchResponseSocket extends HTTPUSocket implements Runnable {

    private final ControlPoint controlPoint;

    private Thread responseThread = null;

    public SSDPSearchResponseSocket(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    /**
     * Sends the search to the SSDP group and port of the setting.
     */
    public boolean post(SSDPSearchRequest searchReq) {
        return post(SSDP.getAddress(), SSDP.getPort(), searchReq.toString());
    }

    @Override
    public void run() {
        Thread thisThread = Thread.currentThread();
        while (responseThread == thisThread) {
            SSDPPacket packet = receive();
            if (packet == null) {
                break;
            }
            new SSDPSearchTask(controlPoint, packet).start();
        }
    }

    public void start() {
        responseThread = new Thread(this, "SSDPSearchResponseSocket:" + getLocalAddress());
        responseThread.start();
    }

    /**
     * Ends the receive thread; it leaves its wait when the socket is closed.
     */
    public void stop() {
        responseThread = null;
        close();
    }
}
