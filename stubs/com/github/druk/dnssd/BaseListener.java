// Stand-in for com.github.druk.dnssd.BaseListener of the dnssd library (com.github.druk), an Android binding to the system mDNS
// daemon that no registry serves. Only the members that the project calls.
package com.github.druk.dnssd;

public interface BaseListener {
    void operationFailed(DNSSDService service, int errorCode);
}
