/*
 * Response for the transport-settings query; its two setters fill the PlayMode and RecQualityMode
 * output arguments through the base class, and it has no getters of its own.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.avtransport;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;

/**
 * 请求获取传输设置Response回复类
 */
public class GetTransportSettingsResponse extends BaseActionResponse {

    public GetTransportSettingsResponse() {

    }

    public GetTransportSettingsResponse(BaseActionRequest request) {
        super(request);
    }

    public void setPlayModeWithStateVar() {
        setArgumentValueFromRelatedStateVariable("PlayMode");
    }

    public void setRecQualityModeWithStateVar() {
        setArgumentValueFromRelatedStateVariable("RecQualityMode");
    }
}
