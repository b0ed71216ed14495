/*
 * Typed accessors for a rendering-control response whose single argument,
 * CurrentAllowedTransformSettings, is read as a raw string and filled through the base class.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;

public class GetAllowedTransformsResponse extends BaseActionResponse {
    public GetAllowedTransformsResponse() {
        super();
    }

    public String getCurrentAllowedTransformSettings() {
        return getArgumentValue("CurrentAllowedTransformSettings");
    }

    /**
     * Takes no value; the base-class helper sources the argument from its related state variable.
     */
    public void setCurrentAllowedTransformSettings() {
        setArgumentValueFromRelatedStateVariable("CurrentAllowedTransformSettings");
    }

    public GetAllowedTransformsResponse(BaseActionRequest request) {
        super(request);
    }
}
