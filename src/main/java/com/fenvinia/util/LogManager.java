package com.fenvinia.util;

/**
 * Hands out loggers tagged with the class that asks for one.
 */
public class LogManager {

    /**
     * The caller's simple class name becomes the tag, e.g. "VideoPlayer" for
     * com.fenvinia.player.VideoPlayer.
     */
    public static DebugLog getLogger() {
        String name = new Throwable().getStackTrace()[1].getClassName();
        return new DebugLog(name.substring(name.lastIndexOf('.') + 1));
    }
}
