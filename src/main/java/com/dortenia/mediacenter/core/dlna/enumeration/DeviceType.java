package com.dortenia.mediacenter.core.dlna.enumeration;

/**
 * UPnP AV device types. The type is the URN without its version, so a device type such as
 * "urn:schemas-upnp-org:device:MediaRenderer:1" starts with it whatever its version.
 */
public enum DeviceType
{
    MediaRender("urn:schemas-upnp-org:device:MediaRenderer"),

    MediaServer("urn:schemas-upnp-org:device:MediaServer");

    private final String type;

    private DeviceType(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }

    /**
     * The type a device type URN starts with, or null for a null URN or any other device.
     */
    public static DeviceType getDeviceType(String deviceType)
    {
        if (deviceType == null)
        {
            return null;
        }
        for (DeviceType t : values())
        {
            if (deviceType.startsWith(t.type))
            {
                return t;
            }
        }
        return null;
    }
}
