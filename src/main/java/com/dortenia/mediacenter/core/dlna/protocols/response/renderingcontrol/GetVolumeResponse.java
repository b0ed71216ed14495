/*
 * Reads and writes the CurrentVolume response argument as an integer.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;

public class GetVolumeResponse extends BaseActionResponse {
    public GetVolumeResponse() {
        super();
    }

    /**
     * Converting the argument text to an int is left to the base class.
     */
    public int getCurrentVolume() {
        return getArgumentIntegerValue("CurrentVolume");
    }

    /**
     * The value is passed through without any range check.
     */
    public void setCurrentVolume(int volume) {
        setArgumentValue("CurrentVolume", volume);
    }

    public GetVolumeResponse(BaseActionRequest request) {
        super(request);
    }
}
