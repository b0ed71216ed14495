package com.fenvinia.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes a click on the foreground notification (CLICK_NOTIFICATION) to the action of the
 * notification posted last, which opens the program's main screen.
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
