package com.dortenia.mediacenter.dlna.dmp.model;

/**
 * The id of a ContentDirectory's root container, "0".
 */
public class RootIdentity extends ObjectIdentity {

    private static final long serialVersionUID = 1L;

    public RootIdentity() {
        super("0");
    }
}
