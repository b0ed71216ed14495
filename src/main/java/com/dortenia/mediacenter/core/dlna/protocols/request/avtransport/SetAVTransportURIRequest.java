package com.dortenia.mediacenter.core.dlna.protocols.request.avtransport;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.SetAVTransportURIResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

/**
 * Request for SetAVTransportURI: the media URI and its DIDL-Lite metadata.
 */
public class SetAVTransportURIRequest extends BaseAVTransportRequest
{
    public SetAVTransportURIRequest(Action action)
    {
        super(action);
    }

    public SetAVTransportURIRequest(Device device)
    {
        super(device, "SetAVTransportURI");
    }

    @Override
    protected BaseActionResponse createResponse()
    {
        return new SetAVTransportURIResponse();
    }

    public String getCurrentURI()
    {
        return getArgumentValue("CurrentURI");
    }

    public void setCurrentURI(String uri)
    {
        setArgumentValue("CurrentURI", uri);
    }

    public String getCurrentURIMetaData()
    {
        return getArgumentValue("CurrentURIMetaData");
    }

    public void setCurrentURIMetaData(String metaData)
    {
        setArgumentValue("CurrentURIMetaData", metaData);
    }
}
