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
 * 功能描述：Pause动作
 ******************************************************************************/
public class PauseAction extends CommonControlPlayRequest
{

    private Log logger = LogFactory.getLog(PauseAction.class);

    public PauseAction(Action uAction)
    {
        super(uAction);
    }

    /**
     * Pauses the player through the play controller. Only a playing transport offers Pause (see
     * CurrentTransportActions); any other state gets the transition-not-available error. The
     * player's PAUSED_PLAYBACK report changes the transport state.
     */
    @Override
    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        CommonControlPlayResponse pauseResponse = new CommonControlPlayResponse(this);
        String currTransState = pauseResponse.getTransportState();
        if (!"PLAYING".equals(currTransState))
        {
            logger.debug("Current TransportState is:" + currTransState + ". It can't pause.");
            return pauseResponse.returnTransitionNotAvailable();
        }
        AVTransport avTransport = (AVTransport) serviceControl;
        return avTransport.getPlayController().pause();
    }
}
