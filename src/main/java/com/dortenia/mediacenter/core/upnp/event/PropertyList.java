package com.dortenia.mediacenter.core.upnp.event;

import java.util.Vector;

/**
 * A Class representing a UPnP PropertyList.
 * 
 */
public class PropertyList extends Vector<Property> {

    private static final long serialVersionUID = 1L;

    /**
     * Element Name
     */
    public static final String ELEM_NAME = "PropertyList";

    /**
     * Returns the Property at position index.
     * 
     * @param index
     *            Index of element to return.
     * @return property
     */
    public Property getProperty(int index) {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0..size()-1; it never returns
        // null for a bad index.
        return this.get(index);
    }

}
