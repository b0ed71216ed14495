/*
 * Answers GetTransportSettings by logging the requested instance ID, then creating a response tied
 * to this action and having it fill the play mode and then the record quality mode. The service
 * control argument is not consulted, and the method returns true whatever the setters do.
 */
package com.dortenia.mediacenter.core.dlna.service.avtransport.action;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.GetTransportSettingsRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.GetTransportSettingsResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

public class GetTransportSettingsAction extends GetTransportSettingsRequest
{

    private Log logger = LogFactory.getLog(GetTransportSettingsAction.class);

    public GetTransportSettingsAction(Action uAction)
    {
        super(uAction);
    }

    @Override
    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        // Used only in the debug line; the response is not looked up by this ID.
        String tmpId = getInstanceID();
        logger.debug("GetTransportSettings: Entered, id = " + tmpId);

        GetTransportSettingsResponse getTransportSettingsRes = new GetTransportSettingsResponse(this);
        getTransportSettingsRes.setPlayModeWithStateVar();
        getTransportSettingsRes.setRecQualityModeWithStateVar();
        return true;
    }
}
