/*
 * Answers GetPositionInfo by first marking the underlying UPnP action's output arguments as locked
 * and then having a response bound to this action fill eight position values: track, duration,
 * metadata, URI, relative and absolute time, and relative and absolute count. Unlike the
 * neighbouring handlers it reads neither the instance ID nor the service control.
 */
package com.dortenia.mediacenter.core.dlna.service.avtransport.action;

import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.GetPositionInfoRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.GetPositionInfoResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

/*******************************************************************************
 * 功能描述：GetPositionInfo动作
 ******************************************************************************/
public class GetPositionInfoAction extends GetPositionInfoRequest
{

    public GetPositionInfoAction(Action uAction)
    {
        super(uAction);
    }

    @Override
    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        // getAction may return null, so the lock is applied only when an action is attached; the
        // response is built and filled either way.
        Action uAction = getAction();
        if (null != uAction)
        {
            uAction.setLockedOutputArgument(true);
        }
        GetPositionInfoResponse getPositionInfoResponse = new GetPositionInfoResponse(this);
        getPositionInfoResponse.setTrackWithStateVar();
        getPositionInfoResponse.setTrackDurationStateVar();
        getPositionInfoResponse.setTrackMetaDataWithStateVar();
        getPositionInfoResponse.setTrackURIWithStateVar();
        getPositionInfoResponse.setRelTimeWithStateVar();
        getPositionInfoResponse.setAbsTimeWithStateVar();
        getPositionInfoResponse.setRelCountWithStateVar();
        getPositionInfoResponse.setAbsCountWithStateVar();
        // This handler never reports failure.
        return true;
    }
}
