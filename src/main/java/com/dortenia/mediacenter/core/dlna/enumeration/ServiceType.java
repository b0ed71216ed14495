package com.dortenia.mediacenter.core.dlna.enumeration;

/**
 * The services of the renderer and the server. The id is the serviceId the description templates
 * give each service, and the key its control is registered under.
 */
public enum ServiceType
{
    AVTransport("urn:upnp-org:serviceId:AVTransport"),

    ConnectionManager("urn:upnp-org:serviceId:ConnectionManager"),

    ContentDirectory("urn:upnp-org:serviceId:ContentDirectory"),

    RenderingControl("urn:upnp-org:serviceId:RenderingControl"),

    MediaReceiverRegistrar("urn:microsoft.com:serviceId:X_MS_MediaReceiverRegistrar");

    private final String id;

    private ServiceType(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }
}
