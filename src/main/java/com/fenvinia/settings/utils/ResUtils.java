package com.fenvinia.settings.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvinia.R;
import com.fenvinia.RenderApplication;
import com.fenvinia.settings.Setting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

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
     * Asks the update server at Setting.getUpdateUrl() for the latest version code (the body of
     * its answer, a number) and tells the user in a toast whether it is newer than this app's.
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
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                        int latest = Integer.parseInt(in.readLine().trim());
                        text = latest > getSubVersion()
                                ? RenderApplication.getAppContext().getString(R.string.settings_update_available, latest)
                                : getString(R.string.settings_update_latest);
                    } finally {
                        conn.disconnect();
                    }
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
