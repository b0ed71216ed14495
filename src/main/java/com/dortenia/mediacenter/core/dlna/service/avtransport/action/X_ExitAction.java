package com.dortenia.mediacenter.core.dlna.service.avtransport.action;

import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.CommonControlPlayRequest;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.dlna.service.avtransport.AVTransport;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

/*******************************************************************************
 * 功能描述：X_Exit动作
 ******************************************************************************/
public class X_ExitAction extends CommonControlPlayRequest
{

    public X_ExitAction(Action uAction)
    {
        super(uAction);
    }

    /**
     * Closes the player through the play controller, whatever the transport state; the player's
     * STOPPED report changes the transport state.
     */
    @Override
    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        AVTransport avTransport = (AVTransport) serviceControl;
        return avTransport.getPlayController().doFinish();
    }
}
