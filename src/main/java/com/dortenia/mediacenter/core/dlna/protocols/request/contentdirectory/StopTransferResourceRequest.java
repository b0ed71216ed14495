package com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.StopTransferResourceResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

/**
 * Request for StopTransferResource, stopping a transfer by its TransferID (kept as text).
 */
public class StopTransferResourceRequest extends BaseActionRequest
{
    public StopTransferResourceRequest(Action action)
    {
        super(action);
    }

    public StopTransferResourceRequest(Device device)
    {
        super(device, "StopTransferResource");
    }

    @Override
    protected BaseActionResponse createResponse()
    {
        return new StopTransferResourceResponse();
    }

    public String getTransferID()
    {
        return getArgumentValue("TransferID");
    }

    public void setTransferID(String id)
    {
        setArgumentValue("TransferID", id);
    }
}
