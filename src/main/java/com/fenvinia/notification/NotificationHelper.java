/*
 * Builds and posts the app's notifications, using the platform Notification.Builder with a
 * notification channel on API 26 and above and NotificationCompat.Builder below that. Each static
 * entry point makes a throwaway helper bound to the given context, whose channel id and name are
 * both the package name. buildNotification keeps the last builder in a static field so that
 * updateNotificationTitle can later rebuild and re-post the foreground notification under
 * NOTIFICATION_ID. Until a builder has been stored that update does nothing. showNotification
 * instead posts one-off notifications under random ids.
 */
package com.fenvinia.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.fenvinia.RenderApplication;
import com.fenvinia.util.ImageUtils;

import com.fenvinia.R;

import java.util.Random;

public class NotificationHelper extends ContextWrapper {
    /**
     * Id of the foreground notification. showNotification draws its ids from 0 to 9999, so it
     * never replaces this one.
     */
    public static final int NOTIFICATION_ID = 13691;
    /**
     * Replaced on every startForegroundNotification call; holds the click action as well as the
     * title, text and icon used for the foreground notification.
     */
    public static NotificationConfig config;
    /**
     * Builders kept by buildNotification for updateNotificationTitle. Only the one for the current
     * API level is set per call, and the other keeps whatever an earlier call left in it.
     */
    static NotificationCompat.Builder compatBuilder;
    static Notification.Builder nativeBuilder;
    private String channelId;
    private String channelName;
    private NotificationChannel channel;
    private NotificationManager notificationManager;
    private Context context;

    /**
     * Using the package name for both channel id and name puts every notification from this helper
     * on one channel.
     */
    private NotificationHelper(Context context) {
        super(context);
        this.context = context;
        channelId = context.getPackageName();
        channelName = context.getPackageName();
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    /**
     * 创建通知渠道
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannel() {

        // The channel is cached per helper, and every static method makes a new helper, so the
        // channel is registered again on each build. Registering an existing channel id keeps the
        // user's settings for it.
        if (channel == null) {
            channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            // A zero-length vibration pattern plus the null sound below make the channel silent.
            // VISIBILITY_SECRET hides its notifications on a secure lock screen.
            channel.setVibrationPattern(new long[]{0});

            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(false);
            getNotificationManager().createNotificationChannel(channel);
        }
    }

    public NotificationCompat.Builder createCompatBuilder(String title, String text,
                                                          int icon, Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT means a call whose intent matches an earlier one
        // (same action and component, extras ignored) reuses that PendingIntent and overwrites its
        // extras. FLAG_IMMUTABLE stops the intent from being filled in by whoever fires it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The shown title comes from the text argument. The large icon is the app icon turned into
        // a bitmap via the application context.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(text)
                .setSmallIcon(icon)
                .setLargeIcon(ImageUtils.toBitmap(ImageUtils.getAppIcon(RenderApplication.getAppContext())))
                .setOngoing(false)
                .setAutoCancel(true)
                .setVibrate(new long[]{0})
                .setContentIntent(pendingIntent);

        return builder;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder createChannelBuilder(String title, String text,
                                                     int icon, Intent intent) {

        // Same PendingIntent rules as the compat builder. No large icon or vibration pattern is
        // set here; on these API levels the channel's settings apply.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Builder(context, channelId)
                .setContentTitle(text)
                .setOngoing(false)
                .setSmallIcon(icon)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
    }


    public static void startForegroundNotification(Context context,
                                                          Service service,
                                                          Class<?> activityClass) {
        // Trace: the config's title is the app name and its text the device_is_open string.
        // buildNotification receives them as channelName and title, the builder methods get them
        // as title and text, and the second is set as the content title, so the notification shows
        // the device_is_open string.
        config = new NotificationConfig(
                context.getString(R.string.app_name),
                context.getString(R.string.device_is_open),
                R.drawable.ic_stat_name,
                (ctx, intent) -> {
                    // SINGLE_TOP brings an existing top instance forward instead of stacking a new
                    // one. NEW_TASK is required because the activity is started from a Service
                    // rather than from an Activity.
                    Intent activityIntent = new Intent(ctx, activityClass);
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    service.startActivity(activityIntent);
                }
        );

        // Clicking the notification fires a broadcast to NotificationClickReceiver with the
        // CLICK_NOTIFICATION action.
        Intent intent = new Intent(context, NotificationClickReceiver.class);
        intent.setAction("CLICK_NOTIFICATION");
        Notification notification = buildNotification(service, config.getTitle(),
                config.getText(), config.getIcon(), intent);
        // Plain assignment replaces any flags the builder set rather than adding to them.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
        service.startForeground(NOTIFICATION_ID, notification);
    }

    public static void showNotification(@NonNull Context context, @NonNull String channelName,
                                        @NonNull String title, @NonNull int icon,
                                        @NonNull Intent intent) {
        // The same argument shift as in startForegroundNotification applies: the title argument is
        // what appears as the notification's title.
        NotificationHelper notificationHelper = new NotificationHelper(context);
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationHelper.createChannel();
            notification = notificationHelper.createChannelBuilder(channelName, title,
                    icon, intent).build();

        } else {
            NotificationCompat.Builder builder = notificationHelper
                    .createCompatBuilder(channelName, title, icon, intent);
            notification = builder.build();
        }


        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
        // A random id below 10000 lets several notifications stand side by side; two calls that
        // draw the same id replace each other.
        notificationHelper.getNotificationManager()
                .notify(new Random().nextInt(10000), notification);
    }

    public static Notification buildNotification(@NonNull Context context,
                                                 @NonNull String channelName,
                                                 @NonNull String title, @NonNull int icon,
                                                 @NonNull Intent intent) {
        NotificationHelper notificationHelper = new NotificationHelper(context);
        // The builder is stored in the static field for its API level, so updateNotificationTitle
        // reuses every setting of the most recent build, including its PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationHelper.createChannel();
            nativeBuilder = notificationHelper.createChannelBuilder(channelName, title,
                    icon, intent);
            return nativeBuilder.build();
        } else {
            compatBuilder = notificationHelper.createCompatBuilder(channelName, title, icon, intent);
            return compatBuilder.build();
        }
    }

    public static void updateNotificationTitle(Context context, String text) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        // Prefers the native builder on API 26+, but falls back to the compat builder when only
        // that one was stored. With neither stored, nothing is posted. Re-posting under
        // NOTIFICATION_ID replaces the foreground notification in place, and FLAG_ONLY_ALERT_ONCE
        // keeps the update from alerting again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nativeBuilder != null) {
            nativeBuilder.setContentTitle(text);
            notification = nativeBuilder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
            manager.notify(NOTIFICATION_ID, notification);
        } else if (compatBuilder != null) {
            compatBuilder.setContentTitle(text);
            notification = compatBuilder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    public static void cancelNotifications(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notifications this app has posted through the manager.
        notificationManager.cancelAll();
    }
}
