package com.dortenia.mediacenter.core.upnp.xml;

import com.dortenia.mediacenter.core.upnp.ssdp.SSDPPacket;

/**
 * State of a device node: its description URI, its location and, for a device found on the
 * network, the SSDP packet that announced it.
 */
public class DeviceData extends NodeData {

    private String descriptionURI = "";

    private String location = "";

    private String uuid = "";

    private SSDPPacket ssdpPacket = null;

    public String getDescriptionURI() {
        return descriptionURI;
    }

    public void setDescriptionURI(String descriptionURI) {
        this.descriptionURI = descriptionURI;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public SSDPPacket getSSDPPacket() {
        return ssdpPacket;
    }

    public void setSSDPPacket(SSDPPacket packet) {
        this.ssdpPacket = packet;
    }
}
