/*
 * Handles the Play action: it checks that the current transport state allows playing and that the
 * requested speed is supported. It then either starts the current URI from scratch through the
 * shared AVTransportAgent singleton or resumes the existing player through the service's play
 * controller. A failed check is answered with the matching error response and does not touch
 * playback.
 */
package com.dortenia.mediacenter.core.dlna.service.avtransport.action;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.CommonControlPlayRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.CommonControlPlayResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.dlna.service.avtransport.AVTransport;
import com.dortenia.mediacenter.core.dlna.service.avtransport.AVTransportAgent;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

/*******************************************************************************
 * 功能描述：Play动作
 ******************************************************************************/
public class PlayAction extends CommonControlPlayRequest
{

    private Log logger = LogFactory.getLog(PlayAction.class);

    public PlayAction(Action uAction)
    {
        super(uAction);
    }

    @Override
    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        boolean ret = false;
        AVTransportAgent agent = AVTransportAgent.getInstance();
        CommonControlPlayResponse playResponse = new CommonControlPlayResponse(
                this);

        // Only PLAYING, STOPPED, PAUSED_PLAYBACK and TRANSITIONING pass; NO_MEDIA_PRESENT or a
        // null state gets a transition-not-available error.
        String currTransState = playResponse.getTransportState();
        if (!"PLAYING".equals(currTransState)
                && !"STOPPED".equals(currTransState)
                && !"PAUSED_PLAYBACK".equals(currTransState)
                && !"TRANSITIONING".equals(currTransState))
        {
            logger.debug("Current TransportState is:" + currTransState
                    + ". It is invalid.");
            return playResponse.returnTransitionNotAvailable();
        }
        // Speed must be exactly the string "1": "2", "1/2" or a missing argument (null) are all
        // rejected.
        String strSpeed = getArgumentValue("Speed");
        if (!"1".equals(strSpeed))
        {
            logger.debug("Current speed is:" + strSpeed + ". It is't support.");
            return playResponse.returnSpeedNotSupported();
        }
        // The cast is unchecked, so this handler must be registered only on an AVTransport
        // service.
        AVTransport avTransport = (AVTransport) serviceControl;
        String playUri = playResponse.getAVTransportURI();
        // A fresh start is chosen when a new URI was set or the service reports STOPPED; after a
        // pause with no new URI, the else branch resumes the current player instead.
        if (agent.isNewURI() || "STOPPED".equals(avTransport.getTransportState()))
        {
            ret = agent.startPlay(playUri,
                    playResponse.getAVTransportURIMetaData());
            logger.debug("Start current AVTransportURI is : " + playUri);
        }
        else
        {
            ret = avTransport.getPlayController().start();
            logger.debug("Play current AVTransportURI is : " + playUri);
        }
        return ret;
    }
}
