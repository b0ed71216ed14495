package com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.DestroyObjectResponse;
import com.dortenia.mediacenter.core.upnp.Action;

/**
 * Request for DestroyObject: the object to remove.
 */
public class DestroyObjectRequest extends BaseActionRequest
{
    public DestroyObjectRequest(Action action)
    {
        super(action);
    }

    @Override
    protected BaseActionResponse createResponse()
    {
        return new DestroyObjectResponse();
    }

    public String getObjectID()
    {
        return getArgumentValue("ObjectID");
    }
}
