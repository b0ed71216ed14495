package com.dortenia.mediacenter.core.upnp;

import java.util.Vector;

/**
 * The allowed values of a string state variable.
 */
public class AllowedValueList extends Vector<AllowedValue> {

    private static final long serialVersionUID = 1L;

    public AllowedValue getAllowedValue(int n) {
        return get(n);
    }

    /**
     * Whether the value is one of the list, compared as exact text.
     */
    public boolean isAllowed(String value) {
        for (int n = 0; n < size(); n++) {
            if (getAllowedValue(n).getValue().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
