package com.fenvinia.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

/**
 * Helpers around the casting services.
 */
public class ScreenCaptureHelper {

    private static final String TAG = "ScreenCaptureHelper";

    /**
     * True when the system lists a running service of this class name in this or another process.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                Log.d(TAG, "service running  " + className);
                return true;
            }
        }
        Log.d(TAG, "service not running  " + className);
        return false;
    }
}
