// Stand-in for com.fenvinia.jni.PlatinumJniProxy, the JNI face of a native AirPlay/DLNA renderer
// library that the project does not hold. Only the members that the project calls. With no
// renderer loaded there is nothing to pass the values to: each call only logs.
package com.fenvinia.jni;

import android.util.Log;

public class PlatinumJniProxy {

    private static final String TAG = "PlatinumJniProxy";

    public static void setHwDecode(boolean enabled) {
        Log.d(TAG, "setHwDecode(" + enabled + "): no renderer loaded");
    }

    public static void setDNDMode(boolean enabled) {
        Log.d(TAG, "setDNDMode(" + enabled + "): no renderer loaded");
    }

    public static void changePassword(String password) {
        Log.d(TAG, "changePassword: no renderer loaded");
    }
}
