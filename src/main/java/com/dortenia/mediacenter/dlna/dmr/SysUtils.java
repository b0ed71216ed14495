package com.dortenia.mediacenter.dlna.dmr;

import android.content.Context;
import android.media.AudioManager;

/**
 * The device volume in the stream's own steps (0 to its maximum, often 15); RenderingControl
 * scales UPnP volumes to them. Reading the volume and mute act on the system stream, the one the
 * renderer's controller and player set.
 */
public class SysUtils {

    private static final int STREAM = AudioManager.STREAM_SYSTEM;

    private static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * @param volume a step of the stream; values outside its range are clamped
     */
    public static void setVolume(Context context, int stream, int volume) {
        AudioManager am = getAudioManager(context);
        int value = Math.max(0, Math.min(am.getStreamMaxVolume(stream), volume));
        am.setStreamVolume(stream, value, 0);
    }

    /**
     * The system stream's volume step.
     */
    public static int getOrigVolume(Context context) {
        return getAudioManager(context).getStreamVolume(STREAM);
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
