package com.fenvinia.center;

import android.util.Log;

/**
 * Runs the AirPlay/DLNA renderer for BootService and applies the settings to it. This build holds
 * no renderer yet: start() and stop() only track whether the receiver wants it running, and sync()
 * has no renderer to pass the settings to.
 */
public class CenterManager {

    private static final String TAG = "CenterManager";
    private static volatile CenterManager instance;
    private volatile boolean started;

    public static CenterManager getInstance() {
        if (instance == null) {
            synchronized (CenterManager.class) {
                if (instance == null) {
                    instance = new CenterManager();
                }
            }
        }
        return instance;
    }

    private CenterManager() {
    }

    public void start() {
        Log.d(TAG, "start() called");
        started = true;
    }

    public void stop() {
        Log.d(TAG, "stop() called");
        started = false;
    }

    /**
     * Called after a setting that the renderer uses has changed.
     */
    public void sync() {
        Log.d(TAG, "sync() called, started = " + started);
    }
}
