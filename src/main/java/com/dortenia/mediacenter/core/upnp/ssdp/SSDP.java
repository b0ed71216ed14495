package com.dortenia.mediacenter.core.upnp.ssdp;

/**
 * SSDP names, and the group and port SSDP messages go to. The group and port are a setting:
 * 239.255.255.250:1900 unless setAddress/setPort point them elsewhere, e.g. at "127.0.0.1" and a
 * free port to keep every announcement and search on this machine.
 */
public class SSDP {

    public static final String ADDRESS = "239.255.255.250";

    public static final int PORT = 1900;

    private static volatile String address = ADDRESS;

    private static volatile int port = PORT;

    /**
     * Sets the group (or, for tries on one machine, the unicast address) of SSDP; null goes back
     * to 239.255.255.250.
     */
    public static void setAddress(String addr) {
        address = (addr == null) ? ADDRESS : addr;
    }

    public static String getAddress() {
        return address;
    }

    public static void setPort(int p) {
        port = p;
    }

    public static int getPort() {
        return port;
    }

    /**
     * Size of the buffer a datagram is received into.
     */
    public static final int RECV_MESSAGE_BUFSIZE = 8 * 1024;

    /**
     * Time to live of the multicast packets sent.
     */
    public static final int MULTICAST_TTL = 4;

    public static final String M_SEARCH = "M-SEARCH";
    public static final String NOTIFY = "NOTIFY";

    public static final String HOST = "HOST";
    public static final String CACHE_CONTROL = "CACHE-CONTROL";
    public static final String LOCATION = "LOCATION";
    public static final String SERVER = "SERVER";
    public static final String ST = "ST";
    public static final String MX = "MX";
    public static final String MAN = "MAN";
    public static final String NT = "NT";
    public static final String NTS = "NTS";
    public static final String USN = "USN";
    public static final String EXT = "EXT";

    public static final String MAX_AGE = "max-age";

    public static final String ALIVE = "ssdp:alive";
    public static final String BYEBYE = "ssdp:byebye";
    public static final String DISCOVER = "\"ssdp:discover\"";

    public static final String ALL_DEVICE = "ssdp:all";
    public static final String ROOT_DEVICE = "upnp:rootdevice";
}
