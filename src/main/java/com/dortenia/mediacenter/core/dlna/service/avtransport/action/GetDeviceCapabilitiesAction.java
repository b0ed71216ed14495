/*
 * Answers the GetDeviceCapabilities control action of the AV transport service. When a request
 * arrives, the handler logs the instance ID, builds a response bound to this action, and calls the
 * response's setters for play media, record media and record quality modes, in that order.
 */
package com.dortenia.mediacenter.core.dlna.service.avtransport.action;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.GetDeviceCapabilitiesRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.GetDeviceCapabilitiesResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

/*******************************************************************************
 * 功能描述：GetDeviceCapabilities动作
 ******************************************************************************/
public class GetDeviceCapabilitiesAction extends GetDeviceCapabilitiesRequest
{

    private Log logger = LogFactory.getLog(GetDeviceCapabilitiesAction.class);

    /**
     * Only hands the UPnP action to the request base class, which supplies the argument getters
     * used below.
     */
    public GetDeviceCapabilitiesAction(Action uAction)
    {
        super(uAction);
    }

    @Override
    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        // The instance ID is read only for the debug line below and selects nothing.
        String tmpId = getInstanceID();
        logger.debug("GetDeviceCapabilities: Entered, instanceID = " + tmpId);
        GetDeviceCapabilitiesResponse getDeviceCapabilitiesResponse = new GetDeviceCapabilitiesResponse(
                this);
        getDeviceCapabilitiesResponse.setPlayMediaWithStateVar();
        getDeviceCapabilitiesResponse.setRecMediaWithStateVar();
        getDeviceCapabilitiesResponse.setRecQualityModesWithStateVar();
        // Success is reported whatever the setters did, since none of their outcomes is checked
        // here.
        return true;
    }
}
