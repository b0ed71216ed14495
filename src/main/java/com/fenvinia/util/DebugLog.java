package com.fenvinia.util;

import android.util.Log;

/**
 * A logger under one tag: the simple name of the class that asked LogManager for it.
 */
public class DebugLog {

    private final String tag;

    DebugLog(String tag) {
        this.tag = tag;
    }

    public void log(String msg) {
        Log.d(tag, msg);
    }
}
