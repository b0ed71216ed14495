// Stand-in for com.github.druk.dnssd.DNSSDException of the dnssd library (com.github.druk), an Android binding to the system mDNS
// daemon that no registry serves. Only the members that the project calls.
package com.github.druk.dnssd;

/** An operation the daemon could not start. */
public class DNSSDException extends Exception {
    public DNSSDException(String message) {
        super(message);
    }
}
