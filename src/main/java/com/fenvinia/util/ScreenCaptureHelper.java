package com.fenvinia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.fenvinia.settings.Setting;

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

    /**
     * Called by a sender screen once it has started the cast (ScreenService.startSession). With
     * background run on (Setting.isEnableBackground), the screen steps back so the phone shows what
     * it casts, and the cast goes on behind it; otherwise the screen stays in front.
     */
    public static void onCaptureStarted(Activity activity) {
        if (activity != null && Setting.get().isEnableBackground()) {
            activity.moveTaskToBack(true);
        }
    }

    /**
     * A video's size on this screen: as large as fits, in the video's aspect ratio. A video that
     * has no size yet fills the screen.
     */
    public static Size getVideoSize(Context context, MediaPlayer mp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Size size = new Size();
        size.width = metrics.widthPixels;
        size.height = metrics.heightPixels;
        if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
            if (mp.getVideoWidth() * size.height > size.width * mp.getVideoHeight()) {
                size.height = size.width * mp.getVideoHeight() / mp.getVideoWidth();
            } else {
                size.width = size.height * mp.getVideoWidth() / mp.getVideoHeight();
            }
        }
        return size;
    }

    public static class Size {
        public int width;
        public int height;
    }

    /**
     * Asks the user to exempt this app from battery optimisation, so casting keeps running while the
     * app is in the background. Nothing is asked when the app is already exempt or before Android 6,
     * which has no such optimisation.
     */
    public static void requestBackgroundRun(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (pm.isIgnoringBatteryOptimizations(activity.getPackageName())) {
            Log.d(TAG, "already exempt from battery optimisation");
            return;
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
