/*
 * Handles SetPlayMode by accepting only NORMAL and writing it to the CurrentPlayMode state
 * variable; any other mode, or a missing argument, gets a play-mode-not-supported response.
 */
package com.dortenia.mediacenter.core.dlna.service.avtransport.action;

import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.CommonControlPlayRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.CommonControlPlayResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.dlna.service.avtransport.AVTransport;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

/*******************************************************************************
 * 功能描述：SetPlayMode动作
 ******************************************************************************/
public class SetPlayModeAction extends CommonControlPlayRequest
{

    public SetPlayModeAction(Action uAction)
    {
        super(uAction);
    }

    @Override
    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        AVTransport avTransport = (AVTransport) serviceControl;
        String newPlayMode = getArgumentValue("NewPlayMode");
        // Comparing on the literal also refuses a null argument; e.g. SHUFFLE or REPEAT_ALL are
        // refused.
        if (!"NORMAL".equals(newPlayMode))
        {
            CommonControlPlayResponse commonControlPlayResponse = new CommonControlPlayResponse(
                    this);
            return commonControlPlayResponse.returnPlayModeNotSupported();
        }

        // The result of the state update becomes the action result, so a failed update returns
        // false without an error response.
        return avTransport.updateStateVariable("CurrentPlayMode", newPlayMode);
    }
}
