/*
 * Carries the CurrentTransformValues response argument, an XML string, and offers it either raw or
 * parsed into a TransformSettings object by the shared UPnP XML parser.
 */
package com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformSettings;
import com.dortenia.mediacenter.core.upnp.UPnP;
import com.dortenia.mediacenter.core.xml.Node;
import com.dortenia.mediacenter.core.xml.Parser;
import com.dortenia.mediacenter.core.xml.ParserException;

public class GetTransformsResponse extends BaseActionResponse {
    private Log logger = LogFactory.getLog(GetTransformsResponse.class);

    public GetTransformsResponse() {
        super();
    }

    /**
     * Returns null in three cases: the argument is absent, the string fails to parse (logged at
     * debug level with the raw text), or the parsed root is not recognized as a transform-settings
     * node.
     */
    public TransformSettings getCurrentTransformValues() {
        String settings = getArgumentValue("CurrentTransformValues");
        if (settings == null) {
            return null;
        }
        Parser parser = UPnP.getXMLParser();
        try {
            Node settingsNode = parser.parse(settings);
            if (TransformSettings.isTransformSettingsNode(settingsNode)) {
                return new TransformSettings(settingsNode);
            }    
        } catch (ParserException e) {
            logger.debug("TransformSettings parse erro. " + settings);
        }
        
        return null;   
    }
    
    /**
     * Returns the same argument as raw XML text, with no parsing or validation.
     */
    public String getXMLCurrentTransformValues() {
        return getArgumentValue("CurrentTransformValues");
    }

    /**
     * Stores the string as given; nothing checks that it is well-formed XML.
     */
    public void setCurrentTransformValues(String values) {
        setArgumentValue("CurrentTransformValues", values);
    }

    public GetTransformsResponse(BaseActionRequest request) {
        super(request);
    }
}
