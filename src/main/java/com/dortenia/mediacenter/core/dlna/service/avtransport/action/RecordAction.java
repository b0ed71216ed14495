/*
 * Handles the Record action without recording anything: it sets the action status to 701 and
 * returns true, ignoring every argument and the service control.
 */
package com.dortenia.mediacenter.core.dlna.service.avtransport.action;

import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.CommonControlPlayRequest;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

/*******************************************************************************
 * 功能描述：Record动作
 ******************************************************************************/
public class RecordAction extends CommonControlPlayRequest
{

    /**
     * Only hands the UPnP action to the control-request base class shared with Play, Seek and
     * Stop.
     */
    public RecordAction(Action uAction)
    {
        super(uAction);
    }

    @Override
    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        setStatus(701);
        return true;
    }
}
