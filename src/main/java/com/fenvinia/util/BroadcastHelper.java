package com.fenvinia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvinia.sink.Sink;

/**
 * The program's in-process broadcasts, through LocalBroadcastManager: they never leave the app.
 * registerNotExported is for the app's own system-wide broadcasts.
 */
public class BroadcastHelper {

    /**
     * A receiver of the app's own system-wide broadcasts, registered as not exported (required from
     * Android 14 for apps that target it; the flag exists from Android 13).
     */
    public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void send(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    public static void sendAction(Context context, String action) {
        send(context, action);
    }

    public static void sendBroadcast(Context context, String action) {
        send(context, action);
    }

    /**
     * The value travels as the String extra "extra".
     */
    public static void sendBroadcastWithExtra(Context context, String action, String extra) {
        Intent intent = new Intent(action);
        intent.putExtra("extra", extra);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendUpdate(Context context, String action) {
        send(context, action);
    }

    /**
     * The sink travels as the Serializable extra "sink".
     */
    public static void sendUpdate(Context context, String action, Sink sink) {
        Intent intent = new Intent(action);
        intent.putExtra("sink", sink);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
