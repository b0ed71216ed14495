/*
 * Handles SetNextAVTransportURI by checking the queued URI against fixed suffixes that produce
 * resource-not-found or illegal-MIME responses, then storing the URI and its metadata through the
 * response. Unlike SetAVTransportURI it applies no lock check and changes no track count,
 * transport state or agent flag.
 */
package com.dortenia.mediacenter.core.dlna.service.avtransport.action;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.SetNextAVTransportURIRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.SetNextAVTransportURIResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControl;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;

public class SetNextAVTransportURIAction extends SetNextAVTransportURIRequest
{

    private Log logger = LogFactory.getLog(SetNextAVTransportURIAction.class);

    public SetNextAVTransportURIAction(Action uAction)
    {
        super(uAction);
    }

    @Override
    public boolean actionControlReceived(ActionRequest actionRequest,
            IServiceControl serviceControl)
    {
        String nextUri = getNextURI();
        String tmpId = getInstanceID();
        String nextMtd = getNextURIMetaData();
        logger.debug("SetNextAVTransportURI: Id = " + tmpId + "  uri = "
                + nextUri);
        logger.debug("MetaData = " + nextMtd);

        SetNextAVTransportURIResponse setNextAVTransportUriResponse = new SetNextAVTransportURIResponse(
                this);

        // A null URI skips both suffix checks and goes straight to the setters.
        if ((null != nextUri)
                && (nextUri.endsWith("FAKE_URI") || nextUri.endsWith("NotExists.xml")))
        {
            return setNextAVTransportUriResponse.returnResourceNotFound();
        }
        if ((null != nextUri) && (nextUri.endsWith("text.css")))
        {
            return setNextAVTransportUriResponse.returnIllegalMimeType();
        }
        // A failing setter returns false with no error response; when only the metadata setter
        // fails, the URI is already stored.
        if (!setNextAVTransportUriResponse.setNextAVTransportURI(nextUri))
        {
            return false;
        }
        if (!setNextAVTransportUriResponse.setNextAVTransportURIMetaData(nextMtd))
        {
            return false;
        }
        return true;
    }
}
