package com.dortenia.mediacenter.dlna.dmp.model;

import java.io.Serializable;

/**
 * The id of an object of a remote ContentDirectory.
 */
public class ObjectIdentity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    public ObjectIdentity(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
