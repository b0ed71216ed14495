package com.fenvinia.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.fenvinia.R;
import com.fenvinia.settings.Setting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The program's update check: with(context).setUrl(url).check() asks the update server at url for
 * the latest version code (the first line of its answer, a number) and, when that is newer than
 * this app's, tells the user in a toast. It runs in the background; a failed check is only logged.
 * Setting.getUpdateHost() (host:port), when set, is asked in place of the URL's host.
 */
public class UpdateBuilder {

    private static final String TAG = "UpdateBuilder";
    private final Context context;
    private String url;

    private UpdateBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UpdateBuilder with(Context context) {
        return new UpdateBuilder(context);
    }

    public UpdateBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public void check() {
        String host = Setting.get().getUpdateHost();
        final String address = host == null ? url : Uri.parse(url).buildUpon().encodedAuthority(host).build().toString();
        Thread thread = new Thread(() -> {
            try {
                int latest = latestVersion(address);
                int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                Log.d(TAG, "check: latest " + latest + ", this " + current);
                if (latest > current) {
                    String text = context.getString(R.string.phone_update_available, latest);
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_LONG).show());
                }
            } catch (IOException | RuntimeException | PackageManager.NameNotFoundException e) {
                Log.w(TAG, "check failed: " + address + " " + e);
            }
        });
        thread.setName(TAG);
        thread.start();
    }

    /**
     * The latest version code that the update server at address gives: the first line of its
     * answer, a number.
     */
    public static int latestVersion(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            return Integer.parseInt(in.readLine().trim());
        } finally {
            conn.disconnect();
        }
    }
}
