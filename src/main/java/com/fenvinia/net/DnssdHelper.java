/*
 * Advertises and browses DNS-SD services through the dnssd library's DNSSD object. init(context)
 * creates that object and must run before any other call. register() advertises the app's own
 * service type with a TXT record built from Setting values. registerAirplay() and registerRaop()
 * each create a ServiceRegistration that registers as soon as it is constructed and holds its
 * handle until stop(). startBrowse() watches the app's service type and logs arrivals and
 * departures. resolveService() hands each resolved host to queryRecords(), which looks up its
 * address. The stop methods release the browse handle, the own registration, or the two
 * ServiceRegistrations.
 */
package com.fenvinia.net;

import android.content.Context;
import android.util.Log;

import com.fenvinia.settings.Setting;
import com.github.druk.dnssd.BrowseListener;
import com.github.druk.dnssd.DNSSD;
import com.github.druk.dnssd.DNSSDBindable;
import com.github.druk.dnssd.DNSSDException;
import com.github.druk.dnssd.DNSSDRegistration;
import com.github.druk.dnssd.DNSSDService;
import com.github.druk.dnssd.QueryListener;
import com.github.druk.dnssd.RegisterListener;
import com.github.druk.dnssd.ResolveListener;
import com.github.druk.dnssd.TXTRecord;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DnssdHelper {

    private static final String TAG = "DnssdHelper";
    public static final String SERVICE_TYPE = "_xaircast._tcp.";
    /**
     * Volatile so that the unsynchronized first read in getInstance() never sees a partly
     * constructed object.
     */
    private static volatile DnssdHelper instance;
    /**
     * Port published in the AirPlay SRV record; the registration only advertises it.
     */
    private static final int AIRPLAY_PORT = 54180;
    /**
     * Port published in the RAOP SRV record.
     */
    private static final int RAOP_PORT = 53180;
    private static final Object lock = new Object();
    private DNSSD dnssd;
    private DNSSDService browseService;
    private DNSSDService registerService;
    private Context context;
    private ServiceRegistration airplayRegistration;
    private ServiceRegistration raopRegistration;
    private String serviceName;

    private DnssdHelper() {

    }

    public static DnssdHelper getInstance() {
        // Double-checked locking: the fast path reads the volatile field once into a local, and
        // the lock is taken only while instance is still null.
        DnssdHelper result = instance;
        if (result == null) {
            synchronized (lock) {
                result = instance;
                if (result == null) {
                    instance = result = new DnssdHelper();
                }
            }
        }
        return result;
    }

    public TXTRecord registerAirplay() {

        Log.d(TAG, "registerAirplay port = " + AIRPLAY_PORT + ", mMacAddress = " + Setting.get().getHwaddr());

        // Every TXT value is a fixed string except deviceid, which is the hardware address from
        // Setting.
        final TXTRecord record = new TXTRecord();
        record.set("deviceid", Setting.get().getHwaddr());
        record.set("features", "0x5A7FFFF7,0x1E");
        record.set("srcvers", "220.68");
        record.set("flags", "0x4");
        record.set("vv", "2");
        record.set("model", "AppleTV3,2");
        record.set("pk", "11c18e46fcd95587a70c9bd6e4a64a593c789cdd14c0ec8318d2651b43290eaa");
        record.set("pi", "b08f5a79-db29-4384-b456-a4784d9e6055");
        // Registration starts inside the constructor; the returned record is the same object that
        // was passed to it.
        airplayRegistration = new ServiceRegistration(record, Setting.get().getName(), "_airplay._tcp", "local.", "", AIRPLAY_PORT);

        return record;

    }

    public TXTRecord registerRaop() {

        Log.d(TAG, "registerRaop port = " + RAOP_PORT);

        final TXTRecord record = new TXTRecord();
        record.set("ch", "2");
        record.set("cn", "0,1,3");
        record.set("da", "true");
        record.set("et", "0,3,5");
        record.set("ek", "1");
        record.set("vv", "2");
        record.set("ft", "0x5A7FFFF7,0x1E");
        record.set("am", "Shairport,1");
        record.set("md", "0,1,2");
        record.set("pw", "false");
        record.set("sm", "false");
        record.set("sr", "44100");
        record.set("ss", "16");
        record.set("sv", "false");
        record.set("tp", "UDP");
        record.set("txtvers", "1");
        record.set("sf", "0x4");
        record.set("vs", "220.68");
        record.set("vn", "3");
        record.set("pk", "11c18e46fcd95587a70c9bd6e4a64a593c789cdd14c0ec8318d2651b43290eaa");
        // Instance name is the hardware address without colons, "@", then the device name:
        // "AA:BB:CC:DD:EE:FF" and "Room" give "AABBCCDDEEFF@Room".
        raopRegistration = new ServiceRegistration(record, Setting.get().getHwaddr().replace(":", "") + "@" + Setting.get().getName(), "_raop._tcp", "local.", "", RAOP_PORT);

        return record;

    }

    public void startBrowse() {
        Log.i(TAG, "start browse");

        // Stopping first means a repeated call leaves only one active browse.
        stopBrowse();
        try {
            // Needs init() to have run, because dnssd is null until then.
            browseService = dnssd.browse(SERVICE_TYPE, new BrowseListener() {
                @Override
                public void serviceFound(DNSSDService browser, int flags, int ifIndex,
                    String serviceName, String regType, String domain) {
                    Log.e(TAG, "Found " + serviceName);
                    DnssdHelper.this.serviceName.equals(serviceName);
                }

                @Override
                public void serviceLost(DNSSDService browser, int flags, int ifIndex,
                    String serviceName, String regType, String domain) {
                    Log.e(TAG, "Lost: " + serviceName);
                }

                @Override
                public void operationFailed(DNSSDService service, int errorCode) {
                    Log.e(TAG, "fail: " + errorCode);
                }
            });
        } catch (DNSSDException e) {
            e.printStackTrace();
            Log.e(TAG, "error", e);
        }
    }

    /**
     * Each stop() is idempotent, so calling this repeatedly or before either registration exists
     * does nothing extra.
     */
    public void unregisterServices() {

        if (airplayRegistration != null) {
            airplayRegistration.stop();
        }

        if (raopRegistration != null) {
            raopRegistration.stop();
        }
    }

    public void stopBrowse() {
        Log.d(TAG, "Stop browsing");
        if (browseService != null) {
            browseService.stop();
            // Nulling the handle keeps a second call from stopping the same service again.
            browseService = null;
        }
    }

    public void unregister() {
        Log.d(TAG, "unregister");
        if (registerService != null) {
            registerService.stop();
            registerService = null;
        }
    }

    public void register() {

        Log.i(TAG, "register");
        // Stopping the previous registration first leaves at most one own-service registration.
        unregister();

        final TXTRecord record = new TXTRecord();
        record.set("code", Setting.get().getCastCode());
        record.set("type", String.valueOf(1));
        // String.valueOf('0') gives "0"; discover is "1" or "0" from isDiscoverable().
        record.set("vertical", String.valueOf('0'));
        record.set("discover", String.valueOf((Setting.get().isDiscoverable()) ? '1' : '0'));

        try {
            this.serviceName = Setting.get().getName();

            // Flags 0 and interface index 0 register on all interfaces, with the default domain
            // and host and port 123 in the SRV record.
            registerService = dnssd.register(0, 0, serviceName,
                SERVICE_TYPE, null, null, 123, record, new RegisterListener() {
                    @Override
                    public void operationFailed(DNSSDService service, int errorCode) {
                        Log.e(TAG, "error " + errorCode);
                    }

                    @Override
                    public void serviceRegistered(DNSSDRegistration registration,
                        int flags, String name, String regType, String domain) {
                        Log.i(TAG, "Register successfully " + serviceName);
                    }
                });
        } catch (DNSSDException e) {
            e.printStackTrace();
        }
    }

    public void init(Context context) {
        this.context = context;
        // Every other method uses this object, so init() must come first.
        dnssd = new DNSSDBindable(context);
    }

    private void resolveService(final int flags, final int ifIndex,
        final String serviceName, final String regType, final String domain) {

        try {
            // On success the resolved host name, port and TXT map go to queryRecords() along with
            // the original service fields; failures are ignored.
            dnssd.resolve(flags, ifIndex, serviceName, regType, domain, new ResolveListener() {

                @Override
                public void serviceResolved(DNSSDService resolver, int flags,
                    int ifIndex, String fullName, String hostName,
                    int port, Map<String, String> txtRecord) {
                    queryRecords(flags, ifIndex, serviceName, regType, domain, hostName,
                        port, txtRecord);
                }

                @Override
                public void operationFailed(DNSSDService service, int errorCode) {

                }
            });
        } catch (DNSSDException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the browse and the own registration but leaves both fields set and does not touch the
     * AirPlay and RAOP registrations; unregisterServices() stops those.
     */
    public void destroy() {
        Log.d(TAG, "destroy() called");
        if (browseService != null) {
            browseService.stop();
        }

        if (registerService != null) {
            registerService.stop();
        }
    }

    private void queryRecords(final int flags, final int ifIndex,
        final String serviceName, final String regType,
        final String domain, final String hostName,
        final int port, final Map<String, String> txtRecord) {
        Log.d(TAG, "startQueryRecords() called with: flags = [" + flags + "], ifIndex = [" + ifIndex + "], serviceName = [" + serviceName + "], regType = [" + regType + "], domain = [" + domain + "], hostName = [" + hostName + "], port = [" + port + "], txtRecord = [" + txtRecord + "]");
        try {
            // rrtype 1 and rrclass 1 are the DNS A record type and IN class, so the query asks for
            // IPv4 addresses of hostName.
            dnssd.queryRecord(0, ifIndex, hostName, 1, 1, new QueryListener() {
                @Override
                public void queryAnswered(DNSSDService query, int flags, int ifIndex,
                    String fullName, int rrtype, int rrclass, byte[] rdata, int ttl) {

                    try {
                        // getByAddress picks the type from the array length: 4 bytes give an
                        // Inet4Address, 16 give an Inet6Address, and any other length throws
                        // UnknownHostException.
                        InetAddress address = Inet4Address.getByAddress(rdata);
                        Log.d(TAG, "queryAnswered()   = [" + address.getHostAddress());
                        if (address instanceof Inet4Address) {

                        } else if (address instanceof Inet6Address) {

                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void operationFailed(DNSSDService service, int errorCode) {

                }
            });
        } catch (DNSSDException e) {
            e.printStackTrace();
        }
    }

    // Registers a service on creation and unregisters it on stop()
    class ServiceRegistration implements RegisterListener {

        /**
         * Null until the constructor registers successfully and again after stop(); when
         * registration throws, it stays null and stop() does nothing.
         */
        protected DNSSDService service = null;
        /**
         * Serializes registration in the constructor with stop(), so stop() never sees a
         * half-assigned handle.
         */
        private final ReentrantLock lock = new ReentrantLock();
        public ServiceRegistration(TXTRecord txt, String name, String regType, String domain, String host, int port) {
            lock.lock();
            try {
                // Passes this as the listener, so the outcome is only logged by the two callbacks
                // below.
                service = dnssd.register(0, 0, name, regType, domain, host, port, txt, this);
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                lock.unlock();
            }
        }

        public void stop() {
            lock.lock();
            try {
                // Checking and clearing under the lock makes repeated or concurrent stop() calls
                // stop the handle once.
                if (service != null) {
                    service.stop();
                    service = null;
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void serviceRegistered(DNSSDRegistration registration, int flags, String serviceName, String regType, String domain) {
            Log.i(TAG, "Register successfully : " + serviceName);
        }

        @Override
        public void operationFailed(DNSSDService service, int errorCode) {
            Log.e(TAG, "error " + errorCode);
        }
    }

}
