package com.dortenia.mediacenter.core.dlna.service.avtransport.action;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.GetTransportInfoRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.GetTransportInfoResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

/**
 * Handles GetTransportInfo and replies with the transport state and status and the play speed,
 * as the player last reported them.
 */
public class GetTransportInfoAction extends GetTransportInfoRequest
{

    private Log logger = LogFactory.getLog(GetTransportInfoAction.class);

    public GetTransportInfoAction(Action uAction)
    {
        super(uAction);
    }

    /**
     * The instance ID is only logged; the call always succeeds.
     */
    @Override
    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        logger.debug("GetTransportInfo: Entered, id = " + getInstanceID());

        GetTransportInfoResponse getTransportInfoRes = new GetTransportInfoResponse(this);
        getTransportInfoRes.setCurrentTransportStateWithStateVar();
        getTransportInfoRes.setCurrentTransportStatusWithStateVar();
        getTransportInfoRes.setCurrentSpeedWithStateVar();
        return true;
    }
}
