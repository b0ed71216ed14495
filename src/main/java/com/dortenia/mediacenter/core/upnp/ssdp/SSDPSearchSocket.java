package com.dortenia.mediacenter.core.upnp.ssdp;

import com.dortenia.mediacenter.core.http.IRequestExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens to the SSDP group on one interface for M-SEARCH requests and hands each to the search
 * listeners: through an SSDPSearchRequestTask run by the request executor when one is set, else
 * on its own thread. Other SSDP messages are passed over.
 */
public class SSDPSearchSocket extends HTTPMUSocket implements Runnable {

    private final List<SearchListener> deviceSearchListenerList = new CopyOnWriteArrayList<SearchListener>();

    private IRequestExecutor requestExecutor = null;

    private Thread deviceSearchThread = null;

    public void addSearchListener(SearchListener listener) {
        deviceSearchListenerList.add(listener);
    }

    public void setRequestExecutor(IRequestExecutor executor) {
        requestExecutor = executor;
    }

    public void performSearchListener(SSDPPacket ssdpPacket) {
        for (SearchListener listener : deviceSearchListenerList) {
            listener.deviceSearchReceived(ssdpPacket);
        }
    }

    @Override
    public void run() {
        Thread thisThread = Thread.currentThread();
        while (deviceSearchThread == thisThread) {
            SSDPPacket packet = receive();
            if (packet == null) {
                break;
            }
            if (!packet.isMSearch() || !packet.isDiscover()) {
                continue;
            }
            IRequestExecutor executor = requestExecutor;
            if (executor != null) {
                new SSDPSearchRequestTask(this, executor, packet).start();
            } else {
                performSearchListener(packet);
            }
        }
    }

    public void start() {
        deviceSearchThread = new Thread(this, "SSDPSearchSocket:" + getLocalAddress());
        deviceSearchThread.start();
    }

    /**
     * Ends the receive thread; it leaves its wait when the socket is closed.
     */
    public void stop() {
        deviceSearchThread = null;
        close();
    }
}
