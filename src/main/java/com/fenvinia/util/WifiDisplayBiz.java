package com.fenvinia.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Keeps this device ready as a Miracast (Wi-Fi Display) sink over Wi-Fi Direct: start() makes it
 * discoverable to sources, reset() stops that, release() drops a Wi-Fi Direct group left from an
 * earlier session, and disable() does both. Discovery needs the location permission (nearby Wi-Fi
 * devices from Android 13) and is skipped without it.
 */
public class WifiDisplayBiz {

    private static final String TAG = "WifiDisplayBiz";
    private final Context context;
    private final WifiP2pManager manager;
    private final WifiP2pManager.Channel channel;

    private final WifiP2pManager.ActionListener logListener = new WifiP2pManager.ActionListener() {
        @Override
        public void onSuccess() {
            Log.d(TAG, "p2p action done");
        }

        @Override
        public void onFailure(int reason) {
            Log.d(TAG, "p2p action failed: " + reason);
        }
    };

    public WifiDisplayBiz(Context context) {
        this.context = context.getApplicationContext();
        manager = (WifiP2pManager) this.context.getSystemService(Context.WIFI_P2P_SERVICE);
        channel = manager == null ? null : manager.initialize(this.context, this.context.getMainLooper(), null);
    }

    /**
     * Sets the name that Miracast sources list for this device. Only a system app may change it;
     * elsewhere the refusal is logged.
     */
    public static void setDeviceName(Context context, String name) {
        WifiP2pManager manager = (WifiP2pManager) context.getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            WifiP2pManager.Channel channel = manager.initialize(context.getApplicationContext(), context.getMainLooper(), null);
            WifiP2pManager.class.getMethod("setDeviceName", WifiP2pManager.Channel.class, String.class,
                    WifiP2pManager.ActionListener.class).invoke(manager, channel, name, null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.d(TAG, "setDeviceName refused: " + e);
        }
    }

    public void start() {
        if (canDiscover()) {
            manager.discoverPeers(channel, logListener);
        }
    }

    public void reset() {
        if (canDiscover()) {
            manager.stopPeerDiscovery(channel, logListener);
        }
    }

    public void release() {
        if (channel != null) {
            manager.removeGroup(channel, logListener);
        }
    }

    public void disable() {
        reset();
        release();
    }

    private boolean canDiscover() {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.NEARBY_WIFI_DEVICES : Manifest.permission.ACCESS_FINE_LOCATION;
        return channel != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
