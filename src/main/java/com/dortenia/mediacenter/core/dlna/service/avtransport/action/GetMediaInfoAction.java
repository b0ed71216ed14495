package com.dortenia.mediacenter.core.dlna.service.avtransport.action;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.BaseAVTransportRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.GetMediaInfoResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

/**
 * Handles GetMediaInfo and replies with the media set by SetAVTransportURI: track count and
 * duration, the current and next URI with their metadata, and the play and record media.
 */
public class GetMediaInfoAction extends BaseAVTransportRequest
{

    private Log logger = LogFactory.getLog(GetMediaInfoAction.class);

    public GetMediaInfoAction(Action uAction)
    {
        super(uAction);
    }

    @Override
    protected BaseActionResponse createResponse()
    {
        return new GetMediaInfoResponse();
    }

    /**
     * The instance ID is only logged; the call always succeeds.
     */
    @Override
    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        logger.debug("GetMediaInfo: Entered, id = " + getInstanceID());

        GetMediaInfoResponse getMediaInfoRes = new GetMediaInfoResponse(this);
        getMediaInfoRes.setNrTracksWithStateVar();
        getMediaInfoRes.setMediaDurationWithStateVar();
        getMediaInfoRes.setCurrentURIWithStateVar();
        getMediaInfoRes.setCurrentURIMetaDataWithStateVar();
        getMediaInfoRes.setNextURIWithStateVar();
        getMediaInfoRes.setNextURIMetaDataWithStateVar();
        getMediaInfoRes.setPlayMediumWithStateVar();
        getMediaInfoRes.setRecordMediumWithStateVar();
        getMediaInfoRes.setWriteStatusWithStateVar();
        return true;
    }
}
