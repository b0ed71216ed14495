/*
 * Response for the transport-info query, covering three output arguments: CurrentTransportState,
 * CurrentTransportStatus and CurrentSpeed. Each has a getter reading the argument and a setter
 * filling it through the base class.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.avtransport;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;

/**
 * 请求获取传输信息Response回复类
 */
public class GetTransportInfoResponse extends BaseActionResponse {

    public GetTransportInfoResponse() {

    }

    public GetTransportInfoResponse(BaseActionRequest request) {
        super(request);
    }

    /**
     * Returns the argument text unchanged; callers parse the speed themselves if they need a
     * number.
     */
    public String getCurrentSpeed() {
        return getArgumentValue("CurrentSpeed");
    }

    public String getCurrentTransportState() {
        return getArgumentValue("CurrentTransportState");
    }

    public String getCurrentTransportStatus() {
        return getArgumentValue("CurrentTransportStatus");
    }

    public void setCurrentSpeedWithStateVar() {
        setArgumentValueFromRelatedStateVariable("CurrentSpeed");
    }

    public void setCurrentTransportStateWithStateVar() {
        setArgumentValueFromRelatedStateVariable("CurrentTransportState");
    }

    public void setCurrentTransportStatusWithStateVar() {
        setArgumentValueFromRelatedStateVariable("CurrentTransportStatus");
    }
}
