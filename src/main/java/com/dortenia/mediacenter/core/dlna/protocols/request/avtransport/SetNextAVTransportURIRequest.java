package com.dortenia.mediacenter.core.dlna.protocols.request.avtransport;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.SetNextAVTransportURIResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

/**
 * Request for SetNextAVTransportURI: the URI to play after the current one, and its metadata.
 */
public class SetNextAVTransportURIRequest extends BaseAVTransportRequest
{
    public SetNextAVTransportURIRequest(Action action)
    {
        super(action);
    }

    public SetNextAVTransportURIRequest(Device device)
    {
        super(device, "SetNextAVTransportURI");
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

    public void setNextURI(String uri)
    {
        setArgumentValue("NextURI", uri);
    }

    public String getNextURIMetaData()
    {
        return getArgumentValue("NextURIMetaData");
    }

    public void setNextURIMetaData(String metaData)
    {
        setArgumentValue("NextURIMetaData", metaData);
    }
}
