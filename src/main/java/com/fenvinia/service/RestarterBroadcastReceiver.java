/*
 * Starts BootService on any broadcast it receives, unless BootService is already running.
 */
package com.fenvinia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestarterBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BootService.startIfNotRunning(context);
    }
}
