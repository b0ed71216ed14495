/*
 * Typed accessors for a rendering-control response whose single argument,
 * AllAllowedTransformSettings, is read as a raw string and filled through the base class.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;

public class GetAllAvailableTransformsResponse extends BaseActionResponse {
    public GetAllAvailableTransformsResponse() {
        super();
    }

    public String getCurrentAllowedTransformSettings() {
        return getArgumentValue("AllAllowedTransformSettings");
    }

    /**
     * Takes no value; the base-class helper sources the argument from its related state variable.
     */
    public void setCurrentAllowedTransformSettings() {
        setArgumentValueFromRelatedStateVariable("AllAllowedTransformSettings");
    }

    public GetAllAvailableTransformsResponse(BaseActionRequest request) {
        super(request);
    }
}
