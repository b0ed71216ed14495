package com.dortenia.mediacenter.core.upnp.event;

import java.util.UUID;

/**
 * GENA names and the forms of the SID and TIMEOUT headers.
 */
public class Subscription {

    public static final String SUBSCRIBE_METHOD = "SUBSCRIBE";
    public static final String UNSUBSCRIBE_METHOD = "UNSUBSCRIBE";

    public static final String CALLBACK = "CALLBACK";
    public static final String SID = "SID";
    public static final String TIMEOUT = "TIMEOUT";
    public static final String NT = "NT";
    public static final String NTS = "NTS";
    public static final String SEQ = "SEQ";

    public static final String EVENT = "upnp:event";
    public static final String PROPCHANGE = "upnp:propchange";

    public static final String UUID_PREFIX = "uuid:";

    public static final String TIMEOUT_PREFIX = "Second-";

    public static final String INFINITE_STRING = "infinite";

    /**
     * The timeout of a subscription that never runs out.
     */
    public static final long INFINITE_VALUE = -1;

    /**
     * The timeout given when a request asks for none, in seconds.
     */
    public static final long DEFAULT_TIMEOUT = 1800;

    /**
     * "Second-N", or "Second-infinite".
     */
    public static final String toTimeoutHeaderString(long time) {
        if (time == INFINITE_VALUE) {
            return TIMEOUT_PREFIX + INFINITE_STRING;
        }
        return TIMEOUT_PREFIX + time;
    }

    /**
     * The seconds of a TIMEOUT header; INFINITE_VALUE for "Second-infinite", DEFAULT_TIMEOUT when
     * it gives no number.
     */
    public static final long getTimeout(String headerValue) {
        String value = (headerValue == null) ? "" : headerValue.trim();
        int index = value.indexOf('-');
        String time = (index < 0) ? value : value.substring(index + 1).trim();
        if (INFINITE_STRING.equalsIgnoreCase(time)) {
            return INFINITE_VALUE;
        }
        try {
            return Long.parseLong(time);
        } catch (NumberFormatException e) {
            return DEFAULT_TIMEOUT;
        }
    }

    /**
     * A new SID without its "uuid:".
     */
    public static final String createSID() {
        return UUID.randomUUID().toString();
    }

    /**
     * "uuid:" and the SID.
     */
    public static final String toSIDHeaderString(String sid) {
        return UUID_PREFIX + sid;
    }

    /**
     * The SID of a header value, without its "uuid:".
     */
    public static final String getSID(String headerValue) {
        if (headerValue == null) {
            return "";
        }
        String value = headerValue.trim();
        if (value.startsWith(UUID_PREFIX)) {
            value = value.substring(UUID_PREFIX.length());
        }
        return value;
    }
}
