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
 * 功能描述：Next动作
 ******************************************************************************/
public class NextAction extends CommonControlPlayRequest
{

    private Log logger = LogFactory.getLog(NextAction.class);

    public NextAction(Action uAction)
    {
        super(uAction);
    }

    /**
     * Has the player go to the next item of its play list. Without media there is no
     * next item, and the call gets the transition-not-available error.
     */
    @Override
    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        CommonControlPlayResponse response = new CommonControlPlayResponse(this);
        if ("NO_MEDIA_PRESENT".equals(response.getTransportState()))
        {
            logger.debug("AVTransport Current State: NO_MEDIA_PRESENT, no next media");
            return response.returnTransitionNotAvailable();
        }
        AVTransport avTransport = (AVTransport) serviceControl;
        return avTransport.getPlayController().next();
    }
}
