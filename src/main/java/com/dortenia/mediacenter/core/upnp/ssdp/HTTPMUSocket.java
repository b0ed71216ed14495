package com.dortenia.mediacenter.core.upnp.ssdp;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

/**
 * Receives the datagrams sent to the SSDP group and port on one interface. When the SSDP address
 * is no multicast group (a setting for tries on one machine), it listens on that address and port
 * instead.
 */
public class HTTPMUSocket {

    private static final Log logger = LogFactory.getLog(HTTPMUSocket.class);

    private MulticastSocket ssdpMultiSock = null;

    private String localAddress = "";

    /**
     * @param addr the group (or unicast address) listened to
     * @param port its port
     * @param bindAddr the address of the interface to join the group on
     * @return false when the socket cannot be opened
     */
    public boolean open(String addr, int port, String bindAddr) {
        try {
            InetAddress groupAddr = InetAddress.getByName(addr);
            MulticastSocket sock = new MulticastSocket(null);
            sock.setReuseAddress(true);
            if (groupAddr.isMulticastAddress()) {
                sock.bind(new InetSocketAddress(port));
                NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByName(bindAddr));
                sock.joinGroup(new InetSocketAddress(groupAddr, port), ni);
            } else {
                sock.bind(new InetSocketAddress(groupAddr, port));
            }
            ssdpMultiSock = sock;
            localAddress = bindAddr;
        } catch (IOException e) {
            logger.error("Cannot listen to SSDP " + addr + ":" + port + " on " + bindAddr, e);
            return false;
        }
        return true;
    }

    /**
     * Closes the socket; a receive waiting on it returns null.
     */
    public boolean close() {
        MulticastSocket sock = ssdpMultiSock;
        ssdpMultiSock = null;
        if (sock != null) {
            sock.close();
        }
        return true;
    }

    /**
     * The address of the interface this socket listens on.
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
        MulticastSocket sock = ssdpMultiSock;
        if (sock == null) {
            return null;
        }
        byte[] ssdvRecvBuf = new byte[SSDP.RECV_MESSAGE_BUFSIZE];
        SSDPPacket recvPacket = new SSDPPacket(ssdvRecvBuf, ssdvRecvBuf.length);
        recvPacket.setLocalAddress(getLocalAddress());
        try {
            DatagramPacket dgmPacket = recvPacket.getDatagramPacket();
            sock.receive(dgmPacket);
        } catch (IOException e) {
            return null;
        }
        return recvPacket;
    }
}
