/*
 * Base task that copies an SSDP packet's host, USN, location, NT and NTS headers when it is built
 * and uses them as its identity for equals and hashCode, so a manager can spot repeated
 * announcements. A thread pool calls run, which invokes the subclass's handle only while the task
 * is still runnable and then marks it done either way. stop clears the runnable flag and marks the
 * packet unavailable, so a task stopped before it runs never reaches handle; start re-arms it and
 * hands it to the control point's ssdpRequestExecute.
 */
package com.dortenia.mediacenter.core.upnp.ssdp;

import com.dortenia.mediacenter.core.upnp.ControlPoint;

public abstract class SSDPTask implements Runnable {

    private SSDPPacket ssdpPacket = null;

    protected ControlPoint controlPoint = null;

    /**
     * Volatile because stop may be called on the thread submitting tasks while a pool thread reads
     * the flag in run.
     */
    private volatile boolean isRunnable = true;
    private volatile boolean isDone = false;

    private String host = null;
    private String usn = null;
    private String location = null;
    private String nt = null;
    private String nts = null;

    public SSDPTask(ControlPoint controlPoint, SSDPPacket ssdpPacket) {
        this.controlPoint = controlPoint;
        this.ssdpPacket = ssdpPacket;
        this.host = ssdpPacket.getHost();
        this.usn = ssdpPacket.getUSN();
        this.location = ssdpPacket.getLocation();
        this.nt = ssdpPacket.getNT();
        this.nts = ssdpPacket.getNTS();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        SSDPTask temp = (SSDPTask) obj;

        if (host == null) {
            if (temp.host != null)
                return false;
        } else if (!host.equals(temp.host))
            return false;
        if (location == null) {
            if (temp.location != null)
                return false;
        } else if (!location.equals(temp.location))
            return false;
        if (nt == null) {
            if (temp.nt != null)
                return false;
        } else if (!nt.equals(temp.nt))
            return false;
        if (nts == null) {
            if (temp.nts != null)
                return false;
        } else if (!nts.equals(temp.nts))
            return false;
        if (usn == null) {
            if (temp.usn != null)
                return false;
        } else if (!usn.equals(temp.usn))
            return false;

        return true;
    }

    /**
     * Reads the USN from the packet on each call rather than the copy taken in the constructor.
     */
    public String getUSN() {
        return ssdpPacket.getUSN();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((host == null) ? 0 : host.hashCode());
        result = prime * result + ((location == null) ? 0 : location.hashCode());
        result = prime * result + ((nt == null) ? 0 : nt.hashCode());
        result = prime * result + ((nts == null) ? 0 : nts.hashCode());
        result = prime * result + ((usn == null) ? 0 : usn.hashCode());
        return result;
    }

    public abstract void handle();

    public boolean isByeBye() {
        return ssdpPacket.isByeBye();
    }

    public boolean isDone() {
        return isDone;
    }

    @Override
    public void run() {
        if (isRunnable) {
            handle();
        }
        // Set even when handle was skipped, so a stopped task still counts as finished and can be
        // pruned.
        isDone = true;
    }

    public void start() {
        isRunnable = true;
        controlPoint.ssdpRequestExecute(this);
    }

    public void stop() {
        isRunnable = false;
        ssdpPacket.setAvailable(false);
    }

}
