package net.json;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

/**
 * Device facts the account kit needs: a new device id and whether a network is up.
 */
public class DeviceInfo2 {

    /**
     * A random id (32 hex digits), made once per install and kept by DeviceIdStore.
     */
    public static String newDeviceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
