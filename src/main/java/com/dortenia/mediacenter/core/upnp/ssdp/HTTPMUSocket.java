package com.dortenia.mediacenter.core.upnp.ssdp;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

/**
 * Receives the datagrams sent to the SSDP group and port on one interface. When the SSDP address
 * is no multicast group (a setting for tries on one machine), it listens on that address and port
 * instead.
 */
public class HTTPMUSocket extends SSDPSocket {

    private static final Log logger = LogFactory.getLog(HTTPMUSocket.class);

    /**
     * @param addr the group (or unicast address) listened to
     * @param port its port
     * @param bindAddr the address of the interface to join the group on
     * @return false when the socket cannot be opened
     */
    public boolean open(String addr, int port, String bindAddr) {
        MulticastSocket sock = null;
        try {
            InetAddress groupAddr = InetAddress.getByName(addr);
            sock = new MulticastSocket(null);
            sock.setReuseAddress(true);
            if (groupAddr.isMulticastAddress()) {
                sock.bind(new InetSocketAddress(port));
                NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByName(bindAddr));
                sock.joinGroup(new InetSocketAddress(groupAddr, port), ni);
            } else {
                sock.bind(new InetSocketAddress(groupAddr, port));
            }
            setSocket(sock, bindAddr);
        } catch (IOException e) {
            logger.error("Cannot listen to SSDP " + addr + ":" + port + " on " + bindAddr, e);
            if (sock != null) {
                sock.close();
            }
            return false;
        }
        return true;
    }
}
