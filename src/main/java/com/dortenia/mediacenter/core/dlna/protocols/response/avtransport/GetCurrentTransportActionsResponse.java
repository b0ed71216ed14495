/*
 * Answers a request for the transport actions currently available, filling the "Actions" output
 * argument through the base class when setActionsWithStateVar is called.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.avtransport;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;

/**
 * 请求获取当前系统控制能力Response回复类
 */
public class GetCurrentTransportActionsResponse extends BaseActionResponse {

    public GetCurrentTransportActionsResponse() {

    }

    public GetCurrentTransportActionsResponse(BaseActionRequest request) {
        super(request);
    }

    public void setActionsWithStateVar() {
        setArgumentValueFromRelatedStateVariable("Actions");
    }
}
