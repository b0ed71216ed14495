package com.fenvinia.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class DeviceUpdateRegistrar {

    private Context context;

    private DeviceUpdateBrocastReceiver receiver;

    public static final String ACTION_DEVICE_UPDATE = "com.fenvinia.PARAM_DEV_UPDATE";


    public DeviceUpdateRegistrar(Context context) {
        this.context = context;
    }

    /**
     * Registers at most once: later calls are ignored, even with a different listener, until
     * unregister is called.
     */
    public void register(DeviceUpdateListener listener) {
        if (receiver == null) {
            receiver = new DeviceUpdateBrocastReceiver();
            receiver.setListener(listener);
            // A receiver of the app's own broadcasts must say it is not exported (required from Android 14
            // for apps that target it; the flag exists from Android 13).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, new IntentFilter(ACTION_DEVICE_UPDATE), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver,
                        new IntentFilter(ACTION_DEVICE_UPDATE));
            }
        }
    }

    /**
     * Safe to call repeatedly; only the first call after register unregisters.
     */
    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public static void sendUpdate(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_DEVICE_UPDATE);
        context.sendBroadcast(intent);
    }

    public interface DeviceUpdateListener {
        void onUpdate();

    }

}
