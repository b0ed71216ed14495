package com.fenvinia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvinia.sink.Sink;

/**
 * The program's in-process broadcasts, through LocalBroadcastManager: they never leave the app.
 */
public class BroadcastHelper {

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

    public static void sendUpdate(Context context, String action) {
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

    /**
     * The sink travels as the Serializable extra "sink".
     */
    public static void sendUpdate(Context context, String action, Sink sink) {
        Intent intent = new Intent(action);
        intent.putExtra("sink", sink);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
