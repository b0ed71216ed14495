package com.dortenia.mediacenter.core.upnp;

import com.dortenia.mediacenter.core.xml.Node;

/**
 * The allowedValueRange element of a numeric state variable: minimum, maximum and step.
 */
public class AllowedValueRange {

    public static final String ELEM_NAME = "allowedValueRange";

    public static final String MINIMUM = "minimum";

    public static final String MAXIMUM = "maximum";

    public static final String STEP = "step";

    private Node allowedValueRangeNode;

    /**
     * A new, empty allowedValueRange element.
     */
    public AllowedValueRange() {
        allowedValueRangeNode = new Node(ELEM_NAME);
    }

    public AllowedValueRange(Node node) {
        allowedValueRangeNode = node;
    }

    public static boolean isAllowedValueRangeNode(Node node) {
        return ELEM_NAME.equals(node.getName());
    }

    public Node getAllowedValueRangeNode() {
        return allowedValueRangeNode;
    }

    public String getMinimum() {
        return allowedValueRangeNode.getNodeValue(MINIMUM);
    }

    public void setMinimum(String value) {
        allowedValueRangeNode.setNode(MINIMUM, value);
    }

    public String getMaximum() {
        return allowedValueRangeNode.getNodeValue(MAXIMUM);
    }

    public void setMaximum(String value) {
        allowedValueRangeNode.setNode(MAXIMUM, value);
    }

    public void setStep(String value) {
        allowedValueRangeNode.setNode(STEP, value);
    }
}
