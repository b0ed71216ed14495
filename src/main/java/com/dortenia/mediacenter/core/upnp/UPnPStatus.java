package com.dortenia.mediacenter.core.upnp;

/**
 * A UPnP error code and its description, as a SOAP fault carries them.
 */
public class UPnPStatus {

    public static final int INVALID_ACTION = 401;
    public static final int INVALID_ARGS = 402;
    public static final int OUT_OF_SYNC = 403;
    public static final int INVALID_VAR = 404;
    public static final int PRECONDITION_FAILED = 412;
    public static final int ACTION_FAILED = 501;

    private final int code;

    private final String description;

    public UPnPStatus() {
        this(0, "");
    }

    public UPnPStatus(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * The standard description of a code, "" for one that has none.
     */
    public static final String code2String(int code) {
        switch (code) {
        case INVALID_ACTION:
            return "Invalid Action";
        case INVALID_ARGS:
            return "Invalid Args";
        case OUT_OF_SYNC:
            return "Out of Sync";
        case INVALID_VAR:
            return "Invalid Var";
        case PRECONDITION_FAILED:
            return "Precondition Failed";
        case ACTION_FAILED:
            return "Action Failed";
        default:
            return "";
        }
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
