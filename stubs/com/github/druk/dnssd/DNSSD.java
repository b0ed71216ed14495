// Stand-in for com.github.druk.dnssd.DNSSD of the dnssd library (com.github.druk), an Android binding to the system mDNS
// daemon that no registry serves. Only the members that the project calls.
package com.github.druk.dnssd;

/** The DNS-SD operations: register a service, browse for a type, resolve an instance, query a record. */
public abstract class DNSSD {

    public abstract DNSSDRegistration register(int flags, int ifIndex, String serviceName, String regType, String domain,
                                               String host, int port, TXTRecord txtRecord, RegisterListener listener) throws DNSSDException;

    public abstract DNSSDService browse(String regType, BrowseListener listener) throws DNSSDException;

    public abstract DNSSDService resolve(int flags, int ifIndex, String serviceName, String regType, String domain,
                                         ResolveListener listener) throws DNSSDException;

    public abstract DNSSDService queryRecord(int flags, int ifIndex, String serviceName, int rrtype, int rrclass,
                                             QueryListener listener) throws DNSSDException;
}
