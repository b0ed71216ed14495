package com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.GetTransferProgressResponse;
import com.dortenia.mediacenter.core.upnp.Action;

/**
 * Request for GetTransferProgress, the progress of a transfer by its TransferID (kept as text).
 */
public class GetTransferProgressRequest extends BaseActionRequest
{
    public GetTransferProgressRequest(Action action)
    {
        super(action);
    }

    @Override
    protected BaseActionResponse createResponse()
    {
        return new GetTransferProgressResponse();
    }

    public String getTransferID()
    {
        return getArgumentValue("TransferID");
    }
}
