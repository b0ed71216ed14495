package com.dortenia.mediacenter.core.dlna.service.avtransport.action;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.BaseAVTransportRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.GetCurrentTransportActionsResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

/*******************************************************************************
 * 功能描述：GetCurrentTransportActions动作
 ******************************************************************************/
public class GetCurrentTransportActionsAction extends BaseAVTransportRequest
{

    public GetCurrentTransportActionsAction(Action uAction)
    {
        super(uAction);
    }

    @Override
    protected BaseActionResponse createResponse()
    {
        return new GetCurrentTransportActionsResponse();
    }

    /**
     * Replies with the actions the transport offers in its state (e.g. "Pause,Stop,Seek" while
     * playing), kept in CurrentTransportActions; always succeeds.
     */
    @Override
    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        new GetCurrentTransportActionsResponse(this).setActionsWithStateVar();
        return true;
    }
}
