/*
 * Wraps one received SSDP search packet as a pooled job: start hands the task to the request
 * executor, and run passes the packet to the search socket's listener unless stop was called
 * first. Identity rests on the sender's host and port plus the ST value, so two tasks for the same
 * sender and search target are equal even if their packets differ.
 */
package com.dortenia.mediacenter.core.upnp.ssdp;

import com.dortenia.mediacenter.core.http.IRequestExecutor;

/**
 * The thread of the SSDP Request.
 * 
 */
public class SSDPSearchRequestTask implements Runnable {

    protected IRequestExecutor requestExecutor;

    private SSDPPacket ssdpPacket;
    
    private boolean isRunnable = true;
    
    /**
     * Volatile so a thread polling isDone sees the value written by the thread that ran run.
     */
    private volatile boolean isDone = false;

    private String remoteHost = null;
    private int remotePort;
    private String st = null;

    /**
     * The search socket that will listener the request event.
     */
    protected SSDPSearchSocket searchSocket;

    /**
     * The construction method.
     * 
     * @param socket
     *            : The search socket that will listener the response event.
     * @param executor
     *            : The request executor.
     * @param packet
     *            : The SSDP packet.
     */
    public SSDPSearchRequestTask(SSDPSearchSocket socket,
            IRequestExecutor executor, SSDPPacket packet) {
        this.searchSocket = socket;
        this.requestExecutor = executor;
        this.ssdpPacket = packet;
        // Copied from the packet once here; equals and hashCode use only these three fields, so
        // the setters change which tasks compare equal.
        this.remoteHost = packet.getRemoteAddress();
        this.remotePort = packet.getRemotePort();
        this.st = packet.getST();
    }

    
    public void start() {
        isRunnable = true;
        this.requestExecutor.ssdpRequestExecute(this);
    }
    
    public void stop() {
        isRunnable = false;
        // Besides blocking handle in a later run, this also marks the packet itself unavailable.
        ssdpPacket.setAvailable(false);
    }
    
    public boolean isDone() {
        return isDone;
    }
    /**
     * The SSDP Request will be handled by the search socket.
     * 
     */
    public void handle() {
        searchSocket.performSearchListener(ssdpPacket);
    }

    @Override
    public void run() {
        // A stopped task skips the listener but still reaches the next line.
        if (isRunnable) {
            handle();
        }
        // Set in both cases, so isDone reports true for a finished task and a skipped one alike.
        isDone = true;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public String getSt() {
        return st;
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public void setSt(String st) {
        this.st = st;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((remoteHost == null) ? 0 : remoteHost.hashCode());
        result = prime * result + remotePort;
        result = prime * result + ((st == null) ? 0 : st.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match rather than instanceof, so a subclass instance never equals this
        // class.
        if (SSDPSearchRequestTask.class != obj.getClass())
            return false;
        SSDPSearchRequestTask other = (SSDPSearchRequestTask) obj;
        if (remoteHost == null) {
            if (other.remoteHost != null)
                return false;
        } else if (!remoteHost.equals(other.remoteHost))
            return false;
        if (remotePort != other.remotePort)
            return false;
        if (st == null) {
            if (other.st != null)
                return false;
        } else if (!st.equals(other.st))
            return false;
        return true;
    }

}
