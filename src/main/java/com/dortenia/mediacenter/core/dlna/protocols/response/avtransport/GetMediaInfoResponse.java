/*
 * Response for the media-info query: ten void setters each pass one output argument name to the
 * base class's setArgumentValueFromRelatedStateVariable. A handler calls whichever setters it
 * needs, in any order, since they touch separate arguments.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.avtransport;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;

/**
 * Offers only setters, so reading these values back has to go through the base class's argument
 * accessors such as getArgumentValue.
 */
public class GetMediaInfoResponse extends BaseActionResponse {

    public GetMediaInfoResponse() {

    }

    public GetMediaInfoResponse(BaseActionRequest request) {
        super(request);
    }

    /**
     * The argument names are plain string literals, so a misspelling still compiles; the literal
     * is the only link to the action's declared argument.
     */
    public void setCurrentTypeWithStateVar() {
        setArgumentValueFromRelatedStateVariable("CurrentType");
    }

    public void setCurrentURIMetaDataWithStateVar() {
        setArgumentValueFromRelatedStateVariable("CurrentURIMetaData");
    }

    public void setCurrentURIWithStateVar() {
        setArgumentValueFromRelatedStateVariable("CurrentURI");
    }

    public void setMediaDurationWithStateVar() {
        setArgumentValueFromRelatedStateVariable("MediaDuration");
    }

    public void setNextURIMetaDataWithStateVar() {
        setArgumentValueFromRelatedStateVariable("NextURIMetaData");
    }

    public void setNextURIWithStateVar() {
        setArgumentValueFromRelatedStateVariable("NextURI");
    }

    public void setNrTracksWithStateVar() {
        setArgumentValueFromRelatedStateVariable("NrTracks");
    }

    public void setPlayMediumWithStateVar() {
        setArgumentValueFromRelatedStateVariable("PlayMedium");
    }

    public void setRecordMediumWithStateVar() {
        setArgumentValueFromRelatedStateVariable("RecordMedium");
    }

    public void setWriteStatusWithStateVar() {
        setArgumentValueFromRelatedStateVariable("WriteStatus");
    }
}
