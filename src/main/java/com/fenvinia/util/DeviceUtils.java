package com.fenvinia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.fenvinia.RenderApplication;
import com.fenvinia.settings.Setting;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Network facts about this device, and a monitor that reports connectivity changes: created with a
 * listener, it is told of every change (and of the current state, which the system re-sends on
 * registration) until unregister().
 */
public class DeviceUtils {

    private static final String TAG = "DeviceUtils";
    private final Context context;
    private final NetworkListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            boolean connected = info != null && info.isConnected();
            listener.onNetworkConnected(connected);
            listener.onWifiConnected(connected && info.getType() == ConnectivityManager.TYPE_WIFI);
            listener.onEthernetConnected(connected && info.getType() == ConnectivityManager.TYPE_ETHERNET);
        }
    };

    public DeviceUtils(Context context, NetworkListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    /**
     * This device's IPv4 address on the local network (the first one of an interface that is up
     * and not loopback), or null without one. Announcements from this address are this device's own.
     * With the announcements pointed at this machine (a loopback announce group), they come from
     * that address, so it is the one.
     */
    public static String getDeviceCode() {
        try {
            String group = Setting.get().getAnnounceGroup();
            if (InetAddress.getByName(group).isLoopbackAddress()) {
                return group;
            }
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.isLoopback() || !networkInterface.isUp()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "getDeviceCode: " + e.getMessage());
        }
        return null;
    }

    /**
     * How a sender reaches this device: its local address (see getDeviceCode), carried in the QR code.
     */
    public static String getDeviceId() {
        return getDeviceCode();
    }

    /**
     * Whether ip is an IPv4 address in dotted form, four numbers of 0 to 255 ("192.168.1.20").
     */
    public static boolean isValidIp(String ip) {
        return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    /**
     * The Wi-Fi address as "a.b.c.d", or "0.0.0.0" when Wi-Fi has none.
     */
    public static String getIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi.getConnectionInfo().getIpAddress();
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * The connected Wi-Fi network's name without its quotes, or "" when there is none or it is hidden.
     */
    public static String getSsid() {
        WifiManager wifi = (WifiManager) RenderApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.contains("<unknown ssid>")) {
            return "";
        }
        return ssid.replace("\"", "");
    }

    /**
     * The name of the network this device is on: the Wi-Fi network's name (see getSsid), else the
     * kind of the active network ("MOBILE", "ETHERNET"), or "" without one.
     */
    public static String getNetworkName(Context context) {
        String ssid = getSsid();
        if (!ssid.isEmpty()) {
            return ssid;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getTypeName() : "";
    }

    public interface NetworkListener {
        void onNetworkConnected(boolean connected);

        void onWifiConnected(boolean connected);

        void onEthernetConnected(boolean connected);
    }
}
