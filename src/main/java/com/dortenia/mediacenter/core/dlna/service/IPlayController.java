package com.dortenia.mediacenter.core.dlna.service;

import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformItem;

/**
 * The renderer's player as AVTransport and RenderingControl drive it. The boolean methods report
 * whether the command was passed on.
 */
public interface IPlayController
{
    boolean start();

    boolean stop();

    boolean pause();

    boolean next();

    boolean prev();

    /**
     * @param mode the seek unit, e.g. REL_TIME
     * @param target the target in that unit, e.g. "00:01:30"
     */
    boolean seekTo(String mode, String target);

    /**
     * Ends the player.
     */
    boolean doFinish();

    boolean execTransform(TransformItem transformItem);

    /**
     * @param volume the wanted volume in the device's volume steps
     */
    boolean adjustVolume(int volume);

    /**
     * The current volume in the device's volume steps (RenderingControl scales them to its
     * Volume range).
     */
    int getVolume();

    boolean plusVolume();

    boolean minusVolume();

    boolean isMute();

    boolean setMute(boolean isMute);

    int getBufferPercentage();

    /**
     * Position in ms.
     */
    int getCurrentPosition();

    /**
     * Duration in ms.
     */
    int getDuration();

    boolean isPlaying();
}
