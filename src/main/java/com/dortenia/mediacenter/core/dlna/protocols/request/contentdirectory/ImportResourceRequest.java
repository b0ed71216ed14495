package com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.ImportResourceResponse;
import com.dortenia.mediacenter.core.upnp.Action;

/**
 * Request for ImportResource: the server fetches SourceURI into the object named by DestinationURI; the answer gives the transfer's id.
 */
public class ImportResourceRequest extends BaseActionRequest
{
    public ImportResourceRequest(Action action)
    {
        super(action);
    }

    @Override
    protected BaseActionResponse createResponse()
    {
        return new ImportResourceResponse();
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
