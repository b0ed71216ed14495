/*
 * Response for the position-info query, covering eight output arguments (track, duration,
 * metadata, URI and the relative and absolute time and counter). The set...WithStateVar methods
 * fill each argument through the base class, and the get methods read it back as a String under
 * the same literal name.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.avtransport;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;

public class GetPositionInfoResponse extends BaseActionResponse {

    public GetPositionInfoResponse() {

    }

    public GetPositionInfoResponse(BaseActionRequest request) {
        super(request);
    }

    /**
     * Getters return the raw argument text and do no parsing, unlike
     * CommonControlPlayResponse.getNumberOfTracks; callers convert time and counter strings
     * themselves.
     */
    public String getAbsCount() {
        return getArgumentValue("AbsCount");
    }

    public String getAbsTime() {
        return getArgumentValue("AbsTime");
    }

    public String getRelCount() {
        return getArgumentValue("RelCount");
    }

    public String getRelTime() {
        return getArgumentValue("RelTime");
    }

    public String getTrack() {
        return getArgumentValue("Track");
    }

    public String getTrackDuration() {
        return getArgumentValue("TrackDuration");
    }

    public String getTrackMetaData() {
        return getArgumentValue("TrackMetaData");
    }

    public String getTrackURI() {
        return getArgumentValue("TrackURI");
    }

    /**
     * Setters draw on the base class's state-variable link while getters call getArgumentValue. A
     * getter therefore reports the argument as it currently stands on this response, not the state
     * variable itself.
     */
    public void setAbsCountWithStateVar() {
        setArgumentValueFromRelatedStateVariable("AbsCount");
    }

    public void setAbsTimeWithStateVar() {
        setArgumentValueFromRelatedStateVariable("AbsTime");
    }

    public void setRelCountWithStateVar() {
        setArgumentValueFromRelatedStateVariable("RelCount");
    }

    public void setRelTimeWithStateVar() {
        setArgumentValueFromRelatedStateVariable("RelTime");
    }

    public void setTrackDurationStateVar() {
        setArgumentValueFromRelatedStateVariable("TrackDuration");
    }

    public void setTrackMetaDataWithStateVar() {
        setArgumentValueFromRelatedStateVariable("TrackMetaData");
    }

    public void setTrackURIWithStateVar() {
        setArgumentValueFromRelatedStateVariable("TrackURI");
    }

    public void setTrackWithStateVar() {
        setArgumentValueFromRelatedStateVariable("Track");
    }
}
