package com.fenvinia.center;

import android.content.Context;
import android.content.IntentFilter;

import com.fenvinia.util.BroadcastHelper;

/**
 * Takes the renderer's control broadcasts (com.fenvinia.control.*) while the renderers run and
 * hands them to the listener that plays the session, through MediaControlBrocastReceiver.
 */
public class MediaControlCenter {

    private static final String[] ACTIONS = {"play_command", "pause_command", "stop_command",
            "seekps_command", "cover", "metadata", "ipaddr"};
    private static final MediaControlCenter instance = new MediaControlCenter();

    private final MediaControlBrocastReceiver receiver = new MediaControlBrocastReceiver();
    private Context context;

    /**
     * What a session is told by its sender. Seek times are in the unit the renderer sends them.
     */
    public interface MediaControlListener {
        void onPlay();

        void onPause();

        void onStop(int type);

        void onSeek(int time);

        void onCover(byte[] cover);

        void onMetadata(String metadata);

        void onIpAddress(String ipAddr);
    }

    public static MediaControlCenter getInstance() {
        return instance;
    }

    private MediaControlCenter() {
    }

    /**
     * The listener keeps getting the broadcasts until another is set; null drops them.
     */
    public void setListener(MediaControlListener listener) {
        receiver.setListener(listener);
    }

    /**
     * Registering again does nothing; unregister() then ends it on the same context.
     */
    public synchronized void register(Context context) {
        if (this.context == null) {
            this.context = context;
            IntentFilter filter = new IntentFilter();
            for (String action : ACTIONS) {
                filter.addAction("com.fenvinia.control." + action);
            }
            BroadcastHelper.registerNotExported(context, receiver, filter);
        }
    }

    public synchronized void unregister() {
        if (context != null) {
            context.unregisterReceiver(receiver);
            context = null;
        }
    }
}
