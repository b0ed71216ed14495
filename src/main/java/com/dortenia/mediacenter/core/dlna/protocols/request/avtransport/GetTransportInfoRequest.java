package com.dortenia.mediacenter.core.dlna.protocols.request.avtransport;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.GetTransportInfoResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

/**
 * Request for GetTransportInfo. Its only input is InstanceID; the answer gives
 * the transport state and status and the play speed.
 */
public class GetTransportInfoRequest extends BaseAVTransportRequest
{
    public GetTransportInfoRequest(Action action)
    {
        super(action);
    }

    public GetTransportInfoRequest(Device device)
    {
        super(device, "GetTransportInfo");
    }

    @Override
    protected BaseActionResponse createResponse()
    {
        return new GetTransportInfoResponse();
    }
}
