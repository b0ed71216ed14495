package com.dortenia.mediacenter.core.upnp.control;

import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.xml.Node;

/**
 * A QueryStateVariable request a device has read.
 */
public class QueryRequest extends ControlRequest {

    public QueryRequest(HTTPRequest httpReq) {
        super(httpReq);
    }

    /**
     * The name of the state variable asked for, "" when the body names none.
     */
    public String getVarName() {
        Node bodyNode = getBodyNode();
        if (bodyNode == null || !bodyNode.hasNodes()) {
            return "";
        }
        Node varNameNode = bodyNode.getNode(0).getNodeEndsWith("varName");
        return (varNameNode == null) ? "" : varNameNode.getValue();
    }
}
