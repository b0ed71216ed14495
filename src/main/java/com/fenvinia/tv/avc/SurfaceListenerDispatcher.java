/*
 * Holds three static methods, one per surface event, each taking a SurfaceListener and holder.
 * Their bodies are empty, and the class keeps no state.
 */
package com.fenvinia.tv.avc;

import android.view.SurfaceHolder;

public final class SurfaceListenerDispatcher {


    public static void dispatchCreated(StateSurfaceView.SurfaceListener listener, SurfaceHolder holder) {
    }

    public static void dispatchChanged(StateSurfaceView.SurfaceListener listener, SurfaceHolder holder, int format, int width, int height) {
    }


    public static void dispatchDestroyed(StateSurfaceView.SurfaceListener listener, SurfaceHolder holder) {
    }
}
