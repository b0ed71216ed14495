/*
 * Response for SetNextAVTransportURI that reuses CommonControlPlayResponse and adds setters for
 * the next URI and its metadata. Both values are stored as state variables, and each setter
 * returns the base class's boolean result.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.avtransport;

import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;

/**
 * SetNextAVTransportURI Response回复类
 */
public class SetNextAVTransportURIResponse extends CommonControlPlayResponse {
    /**
     * 构造函数
     */
    public SetNextAVTransportURIResponse() {

    }

    /**
     * 构造函数
     * 
     * @param request
     */
    public SetNextAVTransportURIResponse(BaseActionRequest request) {
        super(request);
    }

    /**
     * 设置StateVariable属性NextAVTransportURI
     * 
     * @param value
     */
    public boolean setNextAVTransportURI(String value) {
        return setStateVariableValue("NextAVTransportURI", value);
    }

    /**
     * 设置StateVariable属性NextAVTransportURIMetaData
     * 
     * @param value
     */
    public boolean setNextAVTransportURIMetaData(String value) {
        // Separate from setNextAVTransportURI, so both calls are needed when the URI and its
        // metadata change together; each reports its own boolean result.
        return setStateVariableValue("NextAVTransportURIMetaData", value);
    }

}
