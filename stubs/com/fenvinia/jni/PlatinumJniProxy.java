// Stand-in for com.fenvinia.jni.PlatinumJniProxy, the JNI face of a native AirPlay/DLNA renderer
// library that the project does not hold. Only the members that the project calls. No renderer is
// rebuilt: each call logs; the renderer's name and the GENA events are kept, so a caller can read
// them back.
package com.fenvinia.jni;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PlatinumJniProxy {

    private static final String TAG = "PlatinumJniProxy";

    private static String renderName;
    /** The last value of each GENA event, by its command (256 duration, 257 position, 258 state). */
    private static final Map<Integer, String> genaEvents = new HashMap<>();

    /** Starts the renderer under name, offering video up to res lines (1080 or 720). */
    public static synchronized void startMediaRender(String name, int res) {
        Log.d(TAG, "startMediaRender(" + name + ", " + res + "): no renderer loaded");
        renderName = name;
    }

    public static synchronized void stopMediaRender() {
        Log.d(TAG, "stopMediaRender(): no renderer loaded");
        renderName = null;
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

    /** Hands a player's state to the renderer, which reports it to its controllers as a GENA event. */
    public static synchronized void responseGenaEvent(int cmd, String value, String data) {
        Log.d(TAG, "responseGenaEvent(" + cmd + ", " + value + "): no renderer loaded");
        genaEvents.put(cmd, value);
    }

    /** The name the running renderer was started under, or null when none runs. */
    public static synchronized String getRenderName() {
        return renderName;
    }

    public static synchronized String getGenaEvent(int cmd) {
        return genaEvents.get(cmd);
    }
}
