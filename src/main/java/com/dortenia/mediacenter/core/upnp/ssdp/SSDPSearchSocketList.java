package com.dortenia.mediacenter.core.upnp.ssdp;

import com.dortenia.mediacenter.core.http.IRequestExecutor;

import java.util.Vector;

/**
 * One SSDPSearchSocket per interface address a device serves on.
 */
public class SSDPSearchSocketList extends Vector<SSDPSearchSocket> {

    private static final long serialVersionUID = 1L;

    public SSDPSearchSocket getSSDPSearchSocket(int n) {
        return get(n);
    }

    /**
     * Listens to the SSDP group and port of the setting on each address.
     * 
     * @return false when one of them cannot be opened; then none stays open
     */
    public boolean open(String[] bindAddresses) {
        for (String bindAddr : bindAddresses) {
            SSDPSearchSocket ssdpSearchSocket = new SSDPSearchSocket();
            if (!ssdpSearchSocket.open(SSDP.getAddress(), SSDP.getPort(), bindAddr)) {
                close();
                clear();
                return false;
            }
            add(ssdpSearchSocket);
        }
        return true;
    }

    public void addSearchListener(SearchListener listener) {
        for (int n = 0; n < size(); n++) {
            getSSDPSearchSocket(n).addSearchListener(listener);
        }
    }

    public void setRequestExecutor(IRequestExecutor executor) {
        for (int n = 0; n < size(); n++) {
            getSSDPSearchSocket(n).setRequestExecutor(executor);
        }
    }

    public void start() {
        for (int n = 0; n < size(); n++) {
            getSSDPSearchSocket(n).start();
        }
    }

    public void stop() {
        for (int n = 0; n < size(); n++) {
            getSSDPSearchSocket(n).stop();
        }
    }

    public void close() {
        for (int n = 0; n < size(); n++) {
            getSSDPSearchSocket(n).close();
        }
    }
}
