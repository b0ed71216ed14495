package com.dortenia.mediacenter.core.dlna.service.avtransport.action;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.CommonControlPlayRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.CommonControlPlayResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.dlna.service.avtransport.AVTransport;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

/*******************************************************************************
 * 功能描述：Previous动作
 ******************************************************************************/
public class PreviousAction extends CommonControlPlayRequest
{

    private Log logger = LogFactory.getLog(PreviousAction.class);

    public PreviousAction(Action uAction)
    {
        super(uAction);
    }

    /**
     * Has the player go to the previous item of its play list. Without media there is no
     * previous item, and the call gets the transition-not-available error.
     */
    @Override
    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        CommonControlPlayResponse response = new CommonControlPlayResponse(this);
        if ("NO_MEDIA_PRESENT".equals(response.getTransportState()))
        {
            logger.debug("AVTransport Current State: NO_MEDIA_PRESENT, no previous media");
            return response.returnTransitionNotAvailable();
        }
        AVTransport avTransport = (AVTransport) serviceControl;
        return avTransport.getPlayController().prev();
    }
}
