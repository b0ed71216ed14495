package com.fenvinia.settings.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenvinia.RenderApplication;

/**
 * Resources and app facts for the settings screens, read through the application context.
 */
public class ResUtils {

    private static final String TAG = "ResUtils";

    /**
     * A dimension resource in whole pixels.
     */
    public static int getDimen(int resId) {
        return RenderApplication.getAppContext().getResources().getDimensionPixelSize(resId);
    }

    public static String getString(int resId) {
        return RenderApplication.getAppContext().getString(resId);
    }

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) RenderApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The app's version code, shown after "2." as its version.
     */
    public static int getSubVersion() {
        Context context = RenderApplication.getAppContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Looks for a newer version of the app. No update server is set up in this build, so there is
     * nothing to ask yet.
     */
    public static void checkForUpdate() {
        Log.d(TAG, "checkForUpdate: no update server set up");
    }
}
