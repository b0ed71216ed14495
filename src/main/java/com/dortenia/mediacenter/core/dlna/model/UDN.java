package com.dortenia.mediacenter.core.dlna.model;

import com.dortenia.mediacenter.core.net.HostInterface;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * A device's unique device name, "uuid:" and a UUID.
 */
public class UDN
{
    public static final String PREFIX = "uuid:";

    private final String identifier;

    public UDN(String identifier)
    {
        this.identifier = identifier;
    }

    /**
     * A name-based UUID of the seed and of this machine (the hardware address of its first network
     * interface that has one, else its first usable address): the same seed gives the same UDN on
     * this machine, and another on another machine.
     */
    public static UDN uniqueSystemIdentifier(String seed)
    {
        String system = null;
        try
        {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && mac.length > 0)
                {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac)
                    {
                        sb.append(String.format("%02x", b));
                    }
                    system = sb.toString();
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // no readable interface: the address below is used
        }
        if (system == null)
        {
            system = HostInterface.getFirstUsableAddress();
        }
        String name = system + "/" + seed;
        return new UDN(UUID.nameUUIDFromBytes(name.getBytes()).toString());
    }

    /**
     * The UUID without the prefix.
     */
    public String getIdentifierString()
    {
        return identifier;
    }

    @Override
    public String toString()
    {
        return PREFIX + identifier;
    }
}
