package com.dortenia.mediacenter.core.upnp.ssdp;

import com.dortenia.mediacenter.core.http.HTTPHeader;

import java.net.DatagramPacket;
import java.net.InetAddress;

/**
 * A received SSDP datagram: an M-SEARCH or NOTIFY request, or a search response. It knows the
 * address of the interface it came in on and can be marked no longer worth handling.
 */
public class SSDPPacket {

    private final DatagramPacket dgmPacket;

    private String localAddress = "";

    private volatile boolean available = true;

    private byte[] packetBytes = null;

    public SSDPPacket(byte[] buf, int length) {
        dgmPacket = new DatagramPacket(buf, length);
    }

    public DatagramPacket getDatagramPacket() {
        return dgmPacket;
    }

    /**
     * The bytes received.
     */
    public byte[] getData() {
        if (packetBytes == null) {
            packetBytes = new byte[dgmPacket.getLength()];
            System.arraycopy(dgmPacket.getData(), dgmPacket.getOffset(), packetBytes, 0,
                    dgmPacket.getLength());
        }
        return packetBytes;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String addr) {
        localAddress = addr;
    }

    public String getRemoteAddress() {
        InetAddress addr = dgmPacket.getAddress();
        return (addr == null) ? "" : addr.getHostAddress();
    }

    public int getRemotePort() {
        return dgmPacket.getPort();
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    // ---------------------------------------------------------------- message

    /**
     * The first line, e.g. "M-SEARCH * HTTP/1.1".
     */
    public String getFirstLine() {
        String text = toString();
        int end = text.indexOf('\n');
        return ((end < 0) ? text : text.substring(0, end)).trim();
    }

    private String getHeaderValue(String name) {
        return HTTPHeader.getValue(getData(), name);
    }

    public String getHost() {
        return getHeaderValue(SSDP.HOST);
    }

    public String getLocation() {
        return getHeaderValue(SSDP.LOCATION);
    }

    public String getMAN() {
        return getHeaderValue(SSDP.MAN);
    }

    public String getST() {
        return getHeaderValue(SSDP.ST);
    }

    public String getNT() {
        return getHeaderValue(SSDP.NT);
    }

    public String getNTS() {
        return getHeaderValue(SSDP.NTS);
    }

    public String getUSN() {
        return getHeaderValue(SSDP.USN);
    }

    /**
     * The MX seconds of a search, 0 when it gives none.
     */
    public int getMX() {
        return HTTPHeader.getIntegerValue(getData(), SSDP.MX);
    }

    public boolean isMSearch() {
        return getFirstLine().startsWith(SSDP.M_SEARCH);
    }

    public boolean isNotify() {
        return getFirstLine().startsWith(SSDP.NOTIFY);
    }

    public boolean isDiscover() {
        return getMAN().indexOf(SSDP.DISCOVER.replace("\"", "")) >= 0;
    }

    public boolean isAlive() {
        return SSDP.ALIVE.equals(getNTS().trim());
    }

    public boolean isByeBye() {
        return SSDP.BYEBYE.equals(getNTS().trim());
    }

    @Override
    public String toString() {
        return new String(getData());
    }
}
