package com.fenvinia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener of each device update broadcast (DeviceUpdateRegistrar.ACTION_DEVICE_UPDATE).
 */
public class DeviceUpdateBrocastReceiver extends BroadcastReceiver {

    private DeviceUpdateRegistrar.DeviceUpdateListener listener;

    public void setListener(DeviceUpdateRegistrar.DeviceUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onUpdate();
        }
    }
}
