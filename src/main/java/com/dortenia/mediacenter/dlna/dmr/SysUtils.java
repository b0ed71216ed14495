package com.dortenia.mediacenter.dlna.dmr;

import android.content.Context;
import android.media.AudioManager;

/**
 * The device volume on RenderingControl's scale of 15 steps, which UPnP volumes are scaled to;
 * it is mapped onto the stream's own maximum (7 on stock Android's system stream) both ways.
 * Reading the volume and mute act on the system stream, the one the renderer's controller and
 * player set.
 */
public class SysUtils {

    private static final int STREAM = AudioManager.STREAM_SYSTEM;

    private static final int SCALE = 15;

    private static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * @param volume a step of the scale of 15; values outside it are clamped
     */
    public static void setVolume(Context context, int stream, int volume) {
        AudioManager am = getAudioManager(context);
        int max = am.getStreamMaxVolume(stream);
        int value = Math.max(0, Math.min(max, Math.round((float) volume * max / SCALE)));
        am.setStreamVolume(stream, value, 0);
    }

    /**
     * The system stream's volume, on the scale of 15.
     */
    public static int getOrigVolume(Context context) {
        AudioManager am = getAudioManager(context);
        return Math.round((float) am.getStreamVolume(STREAM) * SCALE / am.getStreamMaxVolume(STREAM));
    }

    public static boolean isMute(Context context) {
        return getAudioManager(context).isStreamMute(STREAM);
    }

    public static void setMute(Context context, boolean mute) {
        getAudioManager(context).adjustStreamVolume(STREAM,
                mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
    }

    /**
     * One step up or down.
     *
     * @param direction AudioManager.ADJUST_RAISE or ADJUST_LOWER
     */
    public static void volumeAdjust(Context context, int stream, int direction) {
        getAudioManager(context).adjustStreamVolume(stream, direction, 0);
    }
}
