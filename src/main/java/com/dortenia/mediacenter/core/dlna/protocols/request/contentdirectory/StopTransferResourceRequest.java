package com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.StopTransferResourceResponse;
import com.dortenia.mediacenter.core.upnp.Action;

/**
 * Request for StopTransferResource, stopping a transfer by its TransferID (kept as text).
 */
public class StopTransferResourceRequest extends BaseActionRequest
{
    public StopTransferResourceRequest(Action action)
    {
        super(action);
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
}
