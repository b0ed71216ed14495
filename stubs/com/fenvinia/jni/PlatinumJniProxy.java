// Stand-in for com.fenvinia.jni.PlatinumJniProxy, the JNI face of a native AirPlay/DLNA renderer
// library that the project does not hold. Only the members that the project calls. No renderer is
// rebuilt: each call logs what it was given.
package com.fenvinia.jni;

import android.util.Log;

public class PlatinumJniProxy {

    private static final String TAG = "PlatinumJniProxy";

    /** Starts the renderer under name, offering video up to res lines (1080 or 720). */
    public static void startMediaRender(String name, int res) {
        Log.d(TAG, "startMediaRender(" + name + ", " + res + "): no renderer loaded");
    }

    public static void stopMediaRender() {
        Log.d(TAG, "stopMediaRender(): no renderer loaded");
    }

    public static void setHwDecode(boolean enabled) {
        Log.d(TAG, "setHwDecode(" + enabled + "): no renderer loaded");
    }

    public static void setDNDMode(boolean enabled) {
        Log.d(TAG, "setDNDMode(" + enabled + "): no renderer loaded");
    }

    public static void changePassword(String password) {
        Log.d(TAG, "changePassword: no renderer loaded");
    }

    /**
     * Hands a player's state to the renderer, which reports it to its controllers as a GENA event
     * (cmd 256 duration, 257 position, 258 state).
     */
    public static void responseGenaEvent(int cmd, String value, String data) {
        Log.d(TAG, "responseGenaEvent(" + cmd + ", " + value + "): no renderer loaded");
    }
}
