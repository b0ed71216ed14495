package com.dortenia.mediacenter.core.dlna.protocols.request.avtransport;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.CommonControlPlayResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

/**
 * Request for the transport controls that share one shape (Play, Pause, Stop, Seek, Next,
 * Previous, X_Exit, ...), named by the action. Speed, Unit and Target are the arguments of Play
 * and Seek; an action without them passes them over.
 */
public class CommonControlPlayRequest extends BaseAVTransportRequest
{
    public CommonControlPlayRequest(Action action)
    {
        super(action);
    }

    public CommonControlPlayRequest(Device device, String actionName)
    {
        super(device, actionName);
    }

    @Override
    protected BaseActionResponse createResponse()
    {
        return new CommonControlPlayResponse();
    }

    public void setSpeed(String speed)
    {
        setArgumentValue("Speed", speed);
    }

    public String getUnit()
    {
        return getArgumentValue("Unit");
    }

    /**
     * The seek mode, e.g. REL_TIME.
     */
    public void setUnit(String unit)
    {
        setArgumentValue("Unit", unit);
    }

    public String getTarget()
    {
        return getArgumentValue("Target");
    }

    /**
     * The seek target in the unit's form, e.g. "00:01:30" for REL_TIME.
     */
    public void setTarget(String target)
    {
        setArgumentValue("Target", target);
    }
}
