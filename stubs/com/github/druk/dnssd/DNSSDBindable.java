// Stand-in for com.github.druk.dnssd.DNSSDBindable of the dnssd library (com.github.druk), an Android binding to the system mDNS
// daemon that no registry serves. Only the members that the project calls.
package com.github.druk.dnssd;

import android.content.Context;

/**
 * The binding to the system's mDNS daemon. This build holds no such binding yet: every operation
 * refuses with a DNSSDException, which the callers catch and log.
 */
public class DNSSDBindable extends DNSSD {

    private static final String NO_DAEMON = "no mDNS daemon binding in this build";
    private final Context context;

    public DNSSDBindable(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public DNSSDRegistration register(int flags, int ifIndex, String serviceName, String regType, String domain,
                                      String host, int port, TXTRecord txtRecord, RegisterListener listener) throws DNSSDException {
        throw new DNSSDException(NO_DAEMON);
    }

    @Override
    public DNSSDService browse(String regType, BrowseListener listener) throws DNSSDException {
        throw new DNSSDException(NO_DAEMON);
    }

    @Override
    public DNSSDService resolve(int flags, int ifIndex, String serviceName, String regType, String domain,
                                ResolveListener listener) throws DNSSDException {
        throw new DNSSDException(NO_DAEMON);
    }

    @Override
    public DNSSDService queryRecord(int flags, int ifIndex, String serviceName, int rrtype, int rrclass,
                                    QueryListener listener) throws DNSSDException {
        throw new DNSSDException(NO_DAEMON);
    }
}
