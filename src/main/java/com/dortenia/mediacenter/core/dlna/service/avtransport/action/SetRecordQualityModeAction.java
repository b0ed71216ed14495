/*
 * Handles SetRecordQualityMode by accepting only the value NOT_IMPLEMENTED and copying it into the
 * state variable related to the NewRecordQualityMode argument; any other value gets a
 * record-mode-not-supported response.
 */
package com.dortenia.mediacenter.core.dlna.service.avtransport.action;

import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.CommonControlPlayRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.CommonControlPlayResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

/*******************************************************************************
 * 功能描述：SetRecordQualityMode动作
 ******************************************************************************/
public class SetRecordQualityModeAction extends CommonControlPlayRequest
{

    public SetRecordQualityModeAction(Action uAction)
    {
        super(uAction);
    }

    @Override
    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        String newRecQualityMode = getArgumentValue("NewRecordQualityMode");
        // A null or any other quality value is refused before any state is changed.
        if (!"NOT_IMPLEMENTED".equals(newRecQualityMode))
        {
            CommonControlPlayResponse commonControlPlayResponse = new CommonControlPlayResponse(
                    this);
            return commonControlPlayResponse.returnRecodeModeNotSupported();
        }
        // Only reached with NOT_IMPLEMENTED, so that is the only value this handler ever stores; a
        // failed copy returns false.
        if (!setRelatedStateVariableFromArgument("NewRecordQualityMode"))
            return false;

        return true;
    }
}
