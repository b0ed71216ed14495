/*
 * Response for the device-capabilities query; each of its three setters fills one output argument
 * (PlayMedia, RecMedia or RecQualityModes) by name through the base class. The caller picks which
 * arguments to fill by which setters it invokes.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.avtransport;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;

/**
 * 请求获取设备能力Response回复类
 */
public class GetDeviceCapabilitiesResponse extends BaseActionResponse {

    public GetDeviceCapabilitiesResponse() {

    }

    public GetDeviceCapabilitiesResponse(BaseActionRequest request) {
        super(request);
    }

    public void setPlayMediaWithStateVar() {
        setArgumentValueFromRelatedStateVariable("PlayMedia");
    }

    public void setRecMediaWithStateVar() {
        setArgumentValueFromRelatedStateVariable("RecMedia");
    }

    public void setRecQualityModesWithStateVar() {
        setArgumentValueFromRelatedStateVariable("RecQualityModes");
    }
}
