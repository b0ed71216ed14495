package com.fenvinia.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the click on the foreground notification ("CLICK_NOTIFICATION") and runs the action
 * kept in NotificationHelper.config, which opens the program's main screen.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationConfig config = NotificationHelper.config;
        if ("CLICK_NOTIFICATION".equals(intent.getAction()) && config != null && config.getAction() != null) {
            config.getAction().onAction(context, intent);
        }
    }
}
