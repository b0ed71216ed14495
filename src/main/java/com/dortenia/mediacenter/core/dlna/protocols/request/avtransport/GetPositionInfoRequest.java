package com.dortenia.mediacenter.core.dlna.protocols.request.avtransport;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.GetPositionInfoResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

/**
 * Request for GetPositionInfo. Its only input is InstanceID; the answer gives
 * the track, its duration, URI and metadata, and the relative and absolute position.
 */
public class GetPositionInfoRequest extends BaseAVTransportRequest
{
    public GetPositionInfoRequest(Action action)
    {
        super(action);
    }

    public GetPositionInfoRequest(Device device)
    {
        super(device, "GetPositionInfo");
    }

    @Override
    protected BaseActionResponse createResponse()
    {
        return new GetPositionInfoResponse();
    }
}
