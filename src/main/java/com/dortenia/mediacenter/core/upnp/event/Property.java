package com.dortenia.mediacenter.core.upnp.event;

/**
 * One state variable name and value of an event's property set.
 */
public class Property {

    private final String name;

    private final String value;

    public Property(String name, String value) {
        this.name = (name == null) ? "" : name;
        this.value = (value == null) ? "" : value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
