package com.dortenia.mediacenter.core.dlna.protocols.request.avtransport;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

/**
 * Base for AVTransport requests. It adds the InstanceID argument they share, kept as text.
 */
public abstract class BaseAVTransportRequest extends BaseActionRequest
{
    public BaseAVTransportRequest(Action action)
    {
        super(action);
    }

    public BaseAVTransportRequest(Device device, String actionName)
    {
        super(device, actionName);
    }

    public String getInstanceID()
    {
        return getArgumentValue("InstanceID");
    }

    /**
     * Writes "0", the only instance the renderer has.
     */
    public void setDefaultInstanceID()
    {
        setArgumentValue("InstanceID", "0");
    }
}
