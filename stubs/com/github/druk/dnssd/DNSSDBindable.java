// Stand-in for com.github.druk.dnssd.DNSSDBindable of the dnssd library (com.github.druk), an Android binding to the system mDNS
// daemon that no registry serves. Only the members that the project calls. It hands on to the framework's
// android.net.nsd.NsdManager, the system's own face of the mDNS daemon.
package com.github.druk.dnssd;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * DNS-SD through the system's mDNS service (NsdManager). A registration and a browse run until
 * their stop(); a resolve and a record query answer once, and their stop() does nothing. NsdManager
 * works in the "local." domain, with the device's own host name, on all interfaces, so flags,
 * ifIndex, domain and host are not handed on. Listeners are called on NsdManager's thread.
 */
public class DNSSDBindable extends DNSSD {

    /** The daemon's error code for a name that has no record (kDNSServiceErr_NoSuchName). */
    private static final int NO_SUCH_NAME = -65538;
    private static final int TYPE_A = 1, TYPE_AAAA = 28, CLASS_IN = 1;
    private final NsdManager nsdManager;

    public DNSSDBindable(Context context) {
        nsdManager = (NsdManager) context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
    }

    @Override
    public DNSSDRegistration register(int flags, int ifIndex, String serviceName, String regType, String domain,
                                      String host, int port, TXTRecord txtRecord, RegisterListener listener) throws DNSSDException {
        NsdServiceInfo info = serviceInfo(serviceName, regType);
        info.setPort(port);
        Registration registration = new Registration(listener);
        try {
            for (Map.Entry<String, String> entry : txtRecord.entries().entrySet()) {
                info.setAttribute(entry.getKey(), entry.getValue());
            }
            nsdManager.registerService(info, NsdManager.PROTOCOL_DNS_SD, registration);
        } catch (IllegalArgumentException e) {
            throw new DNSSDException(e.getMessage());
        }
        return registration;
    }

    @Override
    public DNSSDService browse(String regType, BrowseListener listener) throws DNSSDException {
        Browse browse = new Browse(listener);
        try {
            nsdManager.discoverServices(type(regType), NsdManager.PROTOCOL_DNS_SD, browse);
        } catch (IllegalArgumentException e) {
            throw new DNSSDException(e.getMessage());
        }
        return browse;
    }

    /**
     * The resolved host is handed on by its address, which queryRecord then answers as it is.
     */
    @Override
    public DNSSDService resolve(final int flags, final int ifIndex, String serviceName, final String regType, final String domain,
                                final ResolveListener listener) throws DNSSDException {
        final DNSSDService resolver = () -> { };
        try {
            nsdManager.resolveService(serviceInfo(serviceName, regType), new NsdManager.ResolveListener() {
                @Override
                public void onServiceResolved(NsdServiceInfo info) {
                    Map<String, String> txt = new HashMap<>();
                    for (Map.Entry<String, byte[]> entry : info.getAttributes().entrySet()) {
                        txt.put(entry.getKey(), entry.getValue() == null ? null : new String(entry.getValue(), StandardCharsets.UTF_8));
                    }
                    String fullName = info.getServiceName() + "." + type(regType) + "." + (domain == null ? "local." : domain);
                    listener.serviceResolved(resolver, flags, ifIndex, fullName, info.getHost().getHostAddress(), info.getPort(), txt);
                }

                @Override
                public void onResolveFailed(NsdServiceInfo info, int errorCode) {
                    listener.operationFailed(resolver, errorCode);
                }
            });
        } catch (IllegalArgumentException e) {
            throw new DNSSDException(e.getMessage());
        }
        return resolver;
    }

    /**
     * NsdManager looks up no single records: address records (A, AAAA in class IN) come from the
     * system's resolver, on a thread of its own. The resolver tells no time to live: ttl is 0.
     */
    @Override
    public DNSSDService queryRecord(int flags, final int ifIndex, final String serviceName, final int rrtype, final int rrclass,
                                    final QueryListener listener) throws DNSSDException {
        if (rrclass != CLASS_IN || (rrtype != TYPE_A && rrtype != TYPE_AAAA)) {
            throw new DNSSDException("unsupported record type " + rrtype + " class " + rrclass);
        }
        final DNSSDService query = () -> { };
        new Thread(() -> {
            try {
                for (InetAddress address : InetAddress.getAllByName(serviceName)) {
                    if ((address instanceof Inet4Address) == (rrtype == TYPE_A)) {
                        listener.queryAnswered(query, 0, ifIndex, serviceName, rrtype, rrclass, address.getAddress(), 0);
                    }
                }
            } catch (UnknownHostException e) {
                listener.operationFailed(query, NO_SUCH_NAME);
            }
        }, "DNSSD query").start();
        return query;
    }

    private static NsdServiceInfo serviceInfo(String serviceName, String regType) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(serviceName);
        info.setServiceType(type(regType));
        return info;
    }

    /** "_x._tcp." and "_x._tcp" name the same type; NsdManager takes it without the final dot. */
    private static String type(String regType) {
        return regType.endsWith(".") ? regType.substring(0, regType.length() - 1) : regType;
    }

    /** A registration: it tells its listener the name the daemon gave it, and stop() withdraws it. */
    private class Registration implements DNSSDRegistration, NsdManager.RegistrationListener {
        private final RegisterListener listener;

        Registration(RegisterListener listener) {
            this.listener = listener;
        }

        @Override
        public void stop() {
            try {
                nsdManager.unregisterService(this);
            } catch (IllegalArgumentException e) {
                // Already withdrawn, or refused by the daemon: nothing stands to stop.
            }
        }

        @Override
        public void onServiceRegistered(NsdServiceInfo info) {
            listener.serviceRegistered(this, 0, info.getServiceName(), info.getServiceType(), "local.");
        }

        @Override
        public void onRegistrationFailed(NsdServiceInfo info, int errorCode) {
            listener.operationFailed(this, errorCode);
        }

        @Override
        public void onServiceUnregistered(NsdServiceInfo info) {
        }

        @Override
        public void onUnregistrationFailed(NsdServiceInfo info, int errorCode) {
        }
    }

    /** A browse: found and lost instances go to its listener until stop(). */
    private class Browse implements DNSSDService, NsdManager.DiscoveryListener {
        private final BrowseListener listener;

        Browse(BrowseListener listener) {
            this.listener = listener;
        }

        @Override
        public void stop() {
            try {
                nsdManager.stopServiceDiscovery(this);
            } catch (IllegalArgumentException e) {
                // Already stopped, or never started: nothing stands to stop.
            }
        }

        @Override
        public void onServiceFound(NsdServiceInfo info) {
            listener.serviceFound(this, 0, 0, info.getServiceName(), info.getServiceType(), "local.");
        }

        @Override
        public void onServiceLost(NsdServiceInfo info) {
            listener.serviceLost(this, 0, 0, info.getServiceName(), info.getServiceType(), "local.");
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            listener.operationFailed(this, errorCode);
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
        }
    }
}
