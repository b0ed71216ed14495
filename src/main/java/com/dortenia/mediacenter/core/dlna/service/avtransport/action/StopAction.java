/*
 * Handles the Stop action. With no media present it returns success without calling the player;
 * otherwise, if the transport is not already stopped, it resets the current relative state
 * variables and clears the connection manager's current protocol info. Then it asks the service's
 * play controller to stop and returns that result.
 */
package com.dortenia.mediacenter.core.dlna.service.avtransport.action;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.CommonControlPlayRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.CommonControlPlayResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.dlna.service.avtransport.AVTransport;
import com.dortenia.mediacenter.core.dlna.service.connectionmanager.ConnectionManager;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

/*******************************************************************************
 * 功能描述：Stop动作
 ******************************************************************************/
public class StopAction extends CommonControlPlayRequest
{

    private Log logger = LogFactory.getLog(StopAction.class);

    public StopAction(Action uAction)
    {
        super(uAction);
    }

    @Override
    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        CommonControlPlayResponse stopResponse = new CommonControlPlayResponse(
                this);
        // NO_MEDIA_PRESENT is answered as success at once, so the player is never called when
        // nothing is loaded.
        if ("NO_MEDIA_PRESENT".equals(stopResponse.getTransportState()))
        {
            logger.debug("AVTransport Current State: NO_MEDIA_PRESENT, stopped already");
            return true;
        }
        AVTransport avTransport = (AVTransport) serviceControl;
        // The reset is skipped when already STOPPED, but the controller's stop below is still
        // called in that case.
        if (!"STOPPED".equals(stopResponse.getTransportState()))
        {
            avTransport.initCurrentRelaStateVariables();
            ConnectionManager connMgr = avTransport.getConnectionManager();
            // A service without a connection manager simply skips clearing the protocol info.
            if (connMgr != null)
            {
                connMgr.setCurrentProtocolInfo("");
            }
        }
        // The controller's result is the action result; false is not turned into an error
        // response.
        return avTransport.getPlayController().stop();
    }
}
