package com.dortenia.mediacenter.core.upnp.ssdp;

import com.dortenia.mediacenter.core.upnp.ControlPoint;

/**
 * Listens to the SSDP group on one interface for the NOTIFYs of devices (ssdp:alive and
 * ssdp:byebye) and hands each to the control point through an SSDPNotifyTask. Searches of other
 * control points are passed over.
 */
public class SSDPNotifySocket extends HTTPMUSocket implements Runnable {

    private final ControlPoint controlPoint;

    private Thread notifyThread = null;

    public SSDPNotifySocket(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    @Override
    public void run() {
        Thread thisThread = Thread.currentThread();
        while (notifyThread == thisThread) {
            SSDPPacket packet = receive();
            if (packet == null) {
                break;
            }
            if (packet.isNotify()) {
                new SSDPNotifyTask(controlPoint, packet).start();
            }
        }
    }

    public void start() {
        notifyThread = new Thread(this, "SSDPNotifySocket:" + getLocalAddress());
        notifyThread.start();
    }

    /**
     * Ends the receive thread; it leaves its wait when the socket is closed.
     */
    public void stop() {
        notifyThread = null;
        close();
    }
}
