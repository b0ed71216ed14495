/*
 * Registers one receiver for the ACTION_DEVICE_UPDATE broadcast and routes it to a
 * DeviceUpdateListener, while sendUpdate is the sending side. register acts only while no receiver
 * is held, and unregister clears it, so a later register works again.
 */
package com.fenvinia.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvinia.util.BroadcastHelper;

public class DeviceUpdateRegistrar {

    private Context context;

    private DeviceUpdateBrocastReceiver receiver;

    public static final String ACTION_DEVICE_UPDATE = "com.fenvinia.PARAM_DEV_UPDATE";


    public DeviceUpdateRegistrar(Context context) {
        this.context = context;
    }

    public void register(DeviceUpdateListener listener) {
        // A second register before unregister is ignored, including the new listener it passes.
        if (receiver == null) {
            receiver = new DeviceUpdateBrocastReceiver();
            receiver.setListener(listener);
            BroadcastHelper.registerNotExported(context, receiver,
                    new IntentFilter(ACTION_DEVICE_UPDATE));
        }
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public static void sendUpdate(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_DEVICE_UPDATE);
        // Sends an implicit broadcast carrying only the action and no extras.
        context.sendBroadcast(intent);
    }

    public interface DeviceUpdateListener {
        void onUpdate();

    }

}
