package com.dortenia.mediacenter.core.dlna.protocols.request.avtransport;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.GetTransportSettingsResponse;
import com.dortenia.mediacenter.core.upnp.Action;

/**
 * Request for GetTransportSettings. Its only input is InstanceID; the answer gives
 * the play mode and the record quality mode.
 */
public class GetTransportSettingsRequest extends BaseAVTransportRequest
{
    public GetTransportSettingsRequest(Action action)
    {
        super(action);
    }

    @Override
    protected BaseActionResponse createResponse()
    {
        return new GetTransportSettingsResponse();
    }
}
