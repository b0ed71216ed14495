package com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.ExportResourceResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

/**
 * Request for ExportResource: the server sends the resource at SourceURI to DestinationURI; the answer gives the transfer's id.
 */
public class ExportResourceRequest extends BaseActionRequest
{
    public ExportResourceRequest(Action action)
    {
        super(action);
    }

    public ExportResourceRequest(Device device)
    {
        super(device, "ExportResource");
    }

    @Override
    protected BaseActionResponse createResponse()
    {
        return new ExportResourceResponse();
    }

    public String getSourceURI()
    {
        return getArgumentValue("SourceURI");
    }

    public void setSourceURI(String uri)
    {
        setArgumentValue("SourceURI", uri);
    }

    public String getDestinationURI()
    {
        return getArgumentValue("DestinationURI");
    }

    public void setDestinationURI(String uri)
    {
        setArgumentValue("DestinationURI", uri);
    }
}
