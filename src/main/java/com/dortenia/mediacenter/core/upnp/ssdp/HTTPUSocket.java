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
 * Sends SSDP datagrams from one interface: unicast (a search response) or to the SSDP group (an
 * announcement or a search), with the multicast TTL of SSDP; and receives what is sent back to it
 * (the answers to a search).
 */
public class HTTPUSocket extends SSDPSocket {

    private static final Log logger = LogFactory.getLog(HTTPUSocket.class);

    /**
     * Opens a socket on a free port of the interface with this address.
     */
    public boolean open(String bindAddr) {
        MulticastSocket sock = null;
        try {
            InetAddress addr = InetAddress.getByName(bindAddr);
            sock = new MulticastSocket(new InetSocketAddress(addr, 0));
            // multicast leaves on this interface; a unicast SSDP address needs no such choice
            NetworkInterface ni = NetworkInterface.getByInetAddress(addr);
            if (ni != null && InetAddress.getByName(SSDP.getAddress()).isMulticastAddress()) {
                sock.setNetworkInterface(ni);
            }
            sock.setTimeToLive(SSDP.MULTICAST_TTL);
            setSocket(sock, bindAddr);
        } catch (IOException e) {
            if (sock != null) {
                sock.close();
            }
            logger.error("Cannot open an SSDP socket on " + bindAddr, e);
            return false;
        }
        return true;
    }

    /**
     * Sends the message to host:port.
     * 
     * @return false when it cannot be sent
     */
    public boolean post(String host, int port, String msg) {
        MulticastSocket sock = getSocket();
        if (sock == null) {
            return false;
        }
        try {
            byte[] data = msg.getBytes("UTF-8");
            InetAddress inetAddr = InetAddress.getByName(host);
            sock.send(new DatagramPacket(data, data.length, inetAddr, port));
        } catch (IOException e) {
            logger.warn("Cannot send SSDP to " + host + ":" + port + ": " + e.getMessage());
            return false;
        }
        return true;
    }
}
