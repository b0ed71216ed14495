package com.dortenia.mediacenter.core.upnp.ssdp;

import java.io.IOException;
import java.net.MulticastSocket;

/**
 * What the SSDP sockets share: the UDP socket opened on one interface and the reading of the
 * datagrams that come in on it, each knowing that interface.
 */
public abstract class SSDPSocket {

    private MulticastSocket socket = null;

    private String localAddress = "";

    /**
     * Takes the socket an open has made on the interface with this address.
     */
    protected void setSocket(MulticastSocket sock, String bindAddr) {
        socket = sock;
        localAddress = bindAddr;
    }

    /**
     * The open socket, or null.
     */
    protected MulticastSocket getSocket() {
        return socket;
    }

    /**
     * Closes the socket; a receive waiting on it returns null.
     */
    public boolean close() {
        MulticastSocket sock = socket;
        socket = null;
        if (sock != null) {
            sock.close();
        }
        return true;
    }

    /**
     * The address of the interface this socket is on.
     */
    public String getLocalAddress() {
        return localAddress;
    }

    /**
     * Waits for the next datagram.
     * 
     * @return the packet, or null when the socket is closed
     */
    public SSDPPacket receive() {
        MulticastSocket sock = socket;
        if (sock == null) {
            return null;
        }
        byte[] ssdvRecvBuf = new byte[SSDP.RECV_MESSAGE_BUFSIZE];
        SSDPPacket recvPacket = new SSDPPacket(ssdvRecvBuf, ssdvRecvBuf.length);
        recvPacket.setLocalAddress(getLocalAddress());
        try {
            sock.receive(recvPacket.getDatagramPacket());
        } catch (IOException e) {
            return null;
        }
        return recvPacket;
    }
}
