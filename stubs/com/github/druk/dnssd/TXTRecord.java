// Stand-in for com.github.druk.dnssd.TXTRecord of the dnssd library (com.github.druk), an Android binding to the system mDNS
// daemon that no registry serves. Only the members that the project calls.
package com.github.druk.dnssd;

import java.util.LinkedHashMap;
import java.util.Map;

/** The key/value pairs of a service's TXT record, in the order they were set. */
public class TXTRecord {
    private final Map<String, String> entries = new LinkedHashMap<>();

    public void set(String key, String value) {
        entries.put(key, value);
    }

    Map<String, String> entries() {
        return entries;
    }
}
