package com.dortenia.mediacenter.core.dlna.protocols.request.avtransport;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.SetNextAVTransportURIResponse;
import com.dortenia.mediacenter.core.upnp.Action;

/**
 * Request for SetNextAVTransportURI: the URI to play after the current one, and its metadata.
 */
public class SetNextAVTransportURIRequest extends BaseAVTransportRequest
{
    public SetNextAVTransportURIRequest(Action action)
    {
        super(action);
    }

    @Override
    protected BaseActionResponse createResponse()
    {
        return new SetNextAVTransportURIResponse();
    }

    public String getNextURI()
    {
        return getArgumentValue("NextURI");
    }

    public String getNextURIMetaData()
    {
        return getArgumentValue("NextURIMetaData");
    }
}
