/*
 * Keeps one process-wide media player in a static field, next to a started, unbound service
 * controlled by startPlayerService and stopPlayerService. Stopping the service leaves the static
 * player as it is.
 */
package com.fenvinia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerService extends Service {

    private static IMediaPlayer player;

    public static void startPlayerService(Context context) {
        context.startService(createServiceIntent(context));
    }

    public static void stopPlayerService(Context context) {
        context.stopService(createServiceIntent(context));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static Intent createServiceIntent(Context context) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        return intent;
    }

    /**
     * A different previous player is stopped if playing and released before the new one is stored.
     * Passing the same instance keeps it untouched, and passing null releases the current player
     * and leaves none.
     */
    public static void setPlayer(IMediaPlayer player) {
        if (MediaPlayerService.player != null) {
            if (MediaPlayerService.player != player) {
                if (MediaPlayerService.player.isPlaying()) {
                    MediaPlayerService.player.stop();
                }
                MediaPlayerService.player.release();
                MediaPlayerService.player = null;
            }
        }
        MediaPlayerService.player = player;
    }

    public static IMediaPlayer getPlayer() {
        return player;
    }
}
