package com.dortenia.mediacenter.core.upnp;

import java.util.Vector;

/**
 * The arguments of an action, or the named values of a SOAP request or response.
 */
public class ArgumentList extends Vector<Argument> {

    private static final long serialVersionUID = 1L;

    public static final String ELEM_NAME = "argumentList";

    public Argument getArgument(int n) {
        return get(n);
    }

    /**
     * The first argument with this name, or null.
     */
    public Argument getArgument(String name) {
        for (int n = 0; n < size(); n++) {
            Argument arg = getArgument(n);
            if (arg.getName().equals(name)) {
                return arg;
            }
        }
        return null;
    }
}
