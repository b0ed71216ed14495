package com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.ExportResourceResponse;
import com.dortenia.mediacenter.core.upnp.Action;

/**
 * Request for ExportResource: the server sends the resource at SourceURI to DestinationURI; the answer gives the transfer's id.
 */
public class ExportResourceRequest extends BaseActionRequest
{
    public ExportResourceRequest(Action action)
    {
        super(action);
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

    public String getDestinationURI()
    {
        return getArgumentValue("DestinationURI");
    }
}
