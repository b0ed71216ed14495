/*
 * Wraps the CurrentMute response argument, exchanging a boolean with the integer form the argument
 * carries.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;

public class GetMuteResponse extends BaseActionResponse {
    public GetMuteResponse() {
        super();
    }

    /**
     * True only for 1; 0 or any other integer reads as unmuted.
     */
    public boolean isCurrentMute() {
        return getArgumentIntegerValue("CurrentMute") == 1;
    }

    /**
     * Encoded as 1 for muted and 0 for unmuted.
     */
    public void setCurrentMute(boolean mute) {
        setArgumentValue("CurrentMute", mute ? 1 : 0);
    }

    public GetMuteResponse(BaseActionRequest request) {
        super(request);
    }
}
