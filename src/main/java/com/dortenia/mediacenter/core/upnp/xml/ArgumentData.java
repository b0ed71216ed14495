package com.dortenia.mediacenter.core.upnp.xml;

/**
 * The value of an argument node, "" until set.
 */
public class ArgumentData extends NodeData {

    private String value = "";

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
