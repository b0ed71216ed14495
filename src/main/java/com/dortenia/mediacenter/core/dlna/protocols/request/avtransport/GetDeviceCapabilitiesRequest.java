package com.dortenia.mediacenter.core.dlna.protocols.request.avtransport;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.GetDeviceCapabilitiesResponse;
import com.dortenia.mediacenter.core.upnp.Action;

/**
 * Request for GetDeviceCapabilities. Its only input is InstanceID; the answer gives
 * the playback and record media and the record quality modes.
 */
public class GetDeviceCapabilitiesRequest extends BaseAVTransportRequest
{
    public GetDeviceCapabilitiesRequest(Action action)
    {
        super(action);
    }

    @Override
    protected BaseActionResponse createResponse()
    {
        return new GetDeviceCapabilitiesResponse();
    }
}
