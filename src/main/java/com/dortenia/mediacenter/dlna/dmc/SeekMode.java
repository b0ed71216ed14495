package com.dortenia.mediacenter.dlna.dmc;

/**
 * The seek units a renderer takes, as the Unit argument of Seek.
 */
public enum SeekMode {

    /**
     * Time into the track, "H:MM:SS".
     */
    REL_TIME,

    /**
     * Time into the whole media; the renderer treats it as REL_TIME.
     */
    ABS_TIME,

    /**
     * Track number.
     */
    TRACK_NR,

    /**
     * Count into the track.
     */
    REL_COUNT;

    public String getMode() {
        return name();
    }
}
