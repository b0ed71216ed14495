package com.dortenia.mediacenter.core.upnp.ssdp;

/**
 * Receives the M-SEARCH requests an SSDPSearchSocket has read.
 */
public interface SearchListener {

    void deviceSearchReceived(SSDPPacket ssdpPacket);
}
