package com.dortenia.mediacenter.core.upnp;

import com.dortenia.mediacenter.core.xml.Node;

/**
 * One allowedValue element of a state variable's allowedValueList.
 */
public class AllowedValue {

    public static final String ELEM_NAME = "allowedValue";

    private Node allowedValueNode;

    public AllowedValue(Node node) {
        allowedValueNode = node;
    }

    /**
     * A new allowedValue element holding the value.
     */
    public AllowedValue(String value) {
        allowedValueNode = new Node(ELEM_NAME);
        setValue(value);
    }

    public static boolean isAllowedValueNode(Node node) {
        return ELEM_NAME.equals(node.getName());
    }

    public Node getAllowedValueNode() {
        return allowedValueNode;
    }

    public String getValue() {
        return allowedValueNode.getValue();
    }

    public void setValue(String value) {
        allowedValueNode.setValue(value);
    }
}
