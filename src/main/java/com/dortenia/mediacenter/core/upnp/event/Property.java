package com.dortenia.mediacenter.core.upnp.event;

/**
 * One state variable name and value of an event's property set.
 */
public class Property {

    private String name = "";

    private String value = "";

    public Property() {
    }

    public Property(String name, String value) {
        setName(name);
        setValue(value);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = (name == null) ? "" : name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = (value == null) ? "" : value;
    }
}
