package com.fenvinia.center;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvinia.util.BroadcastHelper;
import com.fenvinia.util.DebugLog;
import com.fenvinia.util.LogManager;
import com.fenvinia.util.TimeUtil;

/**
 * Sends playback state to DLNAGenaEventBrocastReceiver. All intents are restricted to this
 * package, and the receiver is registered as not exported.
 */
public class PlaybackBroadcaster {

    private static final DebugLog logger = LogManager.getLogger();
    private Context context;
    private DLNAGenaEventBrocastReceiver receiver;

    public PlaybackBroadcaster(Context context) {
        this.context = context;
    }

    /**
     * Registering more than once is a no-op. unregister must run on the same context.
     */
    public void register() {
        if (receiver == null) {
            receiver = new DLNAGenaEventBrocastReceiver();
            IntentFilter filter = new IntentFilter("com.fenvinia.platinum.tocontrolpointer.cmd.intent");
            BroadcastHelper.registerNotExported(context, receiver, filter);
        }
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    static public void sendDuration(Context context, int durationSec) {
        // A zero duration is never sent.
        if (durationSec == 0) {
            return;
        }
        Intent intent = new Intent("com.fenvinia.platinum.tocontrolpointer.cmd.intent");
        intent.putExtra("get_dlna_renderer_tocontrolpointer.cmd", 256);
        intent.putExtra("get_param_media_duration", TimeUtil.formatTime(durationSec));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    static public void sendPosition(Context context, int positionSec) {
        // Position 0 is never sent. A STOPPED state makes the receiver report 00:00:00 instead.
        if (positionSec == 0) {
            return;
        }
        Intent intent = new Intent("com.fenvinia.platinum.tocontrolpointer.cmd.intent");
        intent.putExtra("get_dlna_renderer_tocontrolpointer.cmd", 257);
        intent.putExtra("get_param_media_position", TimeUtil.formatTime(positionSec));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    static public void sendPaused(Context context) {
        sendPlayingState(context, "PAUSED_PLAYBACK");
    }

    static public void sendPlaying(Context context) {
        sendPlayingState(context, "PLAYING");
    }

    static public void sendStopped(Context context) {
        sendPlayingState(context, "STOPPED");
    }

    static public void sendTransitioning(Context context) {
        sendPlayingState(context, "TRANSITIONING");
    }

    /**
     * The state strings are forwarded unchanged. The receiver compares against "STOPPED"
     * case-insensitively.
     */
    static private void sendPlayingState(Context context, String state) {
        Intent intent = new Intent("com.fenvinia.platinum.tocontrolpointer.cmd.intent");
        intent.putExtra("get_dlna_renderer_tocontrolpointer.cmd", 258);
        intent.putExtra("get_param_media_playingstate", state);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
