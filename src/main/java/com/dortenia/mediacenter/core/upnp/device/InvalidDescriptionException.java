package com.dortenia.mediacenter.core.upnp.device;

/**
 * A device description or SCPD that cannot be read or lacks what it must hold.
 */
public class InvalidDescriptionException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidDescriptionException(String message) {
        super(message);
    }

    public InvalidDescriptionException(Exception e) {
        super(e.getMessage(), e);
    }
}
