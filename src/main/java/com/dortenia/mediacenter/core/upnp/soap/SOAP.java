package com.dortenia.mediacenter.core.upnp.soap;

import com.dortenia.mediacenter.core.upnp.UPnP;
import com.dortenia.mediacenter.core.xml.Node;
import com.dortenia.mediacenter.core.xml.ParserException;

/**
 * SOAP 1.1 names, and the envelope that UPnP control messages go in.
 */
public class SOAP {

    public static final String ENVELOPE = "Envelope";
    public static final String BODY = "Body";
    public static final String FAULT = "Fault";
    public static final String RESPONSE = "Response";

    public static final String XMLNS = "s";
    public static final String XMLNS_URL = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENCODING_URL = "http://schemas.xmlsoap.org/soap/encoding/";

    public static final String SOAPACTION = "SOAPACTION";

    /**
     * A new s:Envelope holding an empty s:Body.
     */
    public static final Node createEnvelopeBodyNode() {
        Node envNode = new Node(XMLNS + ":" + ENVELOPE);
        envNode.setAttribute("xmlns:" + XMLNS, XMLNS_URL);
        envNode.setAttribute(XMLNS + ":encodingStyle", ENCODING_URL);
        envNode.addNode(new Node(XMLNS + ":" + BODY));
        return envNode;
    }

    /**
     * The envelope a message's content holds, or null when the content is no XML document.
     */
    public static Node parseEnvelope(String content) {
        try {
            return UPnP.getXMLParser().parse(content);
        } catch (ParserException e) {
            return null;
        }
    }

    /**
     * The name without its prefix, e.g. "Play" for "u:Play".
     */
    public static final String getLocalName(String name) {
        int index = name.indexOf(':');
        return (index < 0) ? name : name.substring(index + 1);
    }
}
