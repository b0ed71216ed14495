// Stand-in for com.github.druk.dnssd.DNSSDService of the dnssd library (com.github.druk), an Android binding to the system mDNS
// daemon that no registry serves. Only the members that the project calls.
package com.github.druk.dnssd;

/** A running DNS-SD operation (registration, browse, resolve or query); stop() ends it. */
public interface DNSSDService {
    void stop();
}
