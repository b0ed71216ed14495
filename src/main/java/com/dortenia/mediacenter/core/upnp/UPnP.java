package com.dortenia.mediacenter.core.upnp;

import com.dortenia.mediacenter.core.http.HTTPServer;
import com.dortenia.mediacenter.core.xml.Parser;

/**
 * Names and defaults shared by the UPnP device, service and control classes.
 */
public class UPnP {

    public static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    /**
     * Namespace of a UPnP error in a SOAP fault and of QueryStateVariable.
     */
    public static final String XMLNS_CONTROL = "urn:schemas-upnp-org:control-1-0";

    /**
     * Namespace of a GENA property set.
     */
    public static final String XMLNS_EVENT = "urn:schemas-upnp-org:event-1-0";

    /**
     * A parser for descriptions, SOAP bodies and event messages.
     */
    public static final Parser getXMLParser() {
        return new Parser();
    }

    /**
     * The SERVER and User-Agent value: "OS/version UPnP/1.0 DLNADOC/1.50".
     */
    public static final String getServerName() {
        return HTTPServer.getName();
    }
}
