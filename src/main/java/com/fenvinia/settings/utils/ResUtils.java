package com.fenvinia.settings.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvinia.R;
import com.fenvinia.RenderApplication;
import com.fenvinia.settings.Setting;
import com.fenvinia.update.UpdateBuilder;

import java.io.IOException;

import net.json.DeviceInfo2;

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
        return DeviceInfo2.isNetworkAvailable(RenderApplication.getAppContext());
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
     * Asks the update server at Setting.getUpdateUrl() for the latest version code
     * (UpdateBuilder.latestVersion) and tells the user in a toast whether it is newer than this app's.
     * With no server set there is nothing to ask.
     */
    public static void checkForUpdate() {
        final String url = Setting.get().getUpdateUrl();
        if (url == null) {
            Log.d(TAG, "checkForUpdate: no update server set");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    int latest = UpdateBuilder.latestVersion(url);
                    text = latest > getSubVersion()
                            ? RenderApplication.getAppContext().getString(R.string.settings_update_available, latest)
                            : getString(R.string.settings_update_latest);
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "checkForUpdate failed", e);
                    text = getString(R.string.settings_update_failed);
                }
                final String message = text;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showToast(message);
                    }
                });
            }
        }).start();
    }
}
