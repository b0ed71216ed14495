package com.fenvinia.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.fenvinia.RenderApplication;

/**
 * Keeps the CPU and Wi-Fi awake while a stream plays: acquire() when playback starts, release()
 * when it ends. Each call is counted once, so extra releases do nothing.
 */
public class PlaybackGuard {

    private static final String TAG = "fenvinia:playback";
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    public synchronized void acquire() {
        Context context = RenderApplication.getAppContext();
        if (wakeLock == null) {
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.setReferenceCounted(false);
        }
        if (wifiLock == null) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
                wifiLock.setReferenceCounted(false);
            }
        }
        wakeLock.acquire();
        if (wifiLock != null) {
            wifiLock.acquire();
        }
    }

    public synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }
}
