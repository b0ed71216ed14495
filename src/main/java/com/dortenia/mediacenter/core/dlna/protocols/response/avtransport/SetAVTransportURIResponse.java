/*
 * Response for SetAVTransportURI. It inherits the URI, track, seek and error-status helpers of
 * CommonControlPlayResponse and adds one setter for the PlaybackStorageMedium state variable.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.avtransport;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;

/**
 * SetAVTransportURI Response回复类
 */
public class SetAVTransportURIResponse extends CommonControlPlayResponse {

    /**
     * 构造方法
     */
    public SetAVTransportURIResponse() {

    }

    /**
     * 构造方法
     * 
     * @param request
     */
    public SetAVTransportURIResponse(BaseActionRequest request) {
        super(request);
    }

    /**
     * 设置StateVariable属性PlaybackStorageMedium
     */
    public boolean setPlaybackStorageMedium(String value) {
        return setStateVariableValue("PlaybackStorageMedium", value);
    }
}
