package com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.DestroyObjectResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;

/**
 * Request for DestroyObject: the object to remove.
 */
public class DestroyObjectRequest extends BaseActionRequest
{
    public DestroyObjectRequest(Action action)
    {
        super(action);
    }

    public DestroyObjectRequest(Device device)
    {
        super(device, "DestroyObject");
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

    public void setObjectID(String id)
    {
        setArgumentValue("ObjectID", id);
    }
}
