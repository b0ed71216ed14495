package com.dortenia.mediacenter.plugins.imageloader;

/**
 * Cancels an image load in progress.
 */
public interface CancelCommand {

    /**
     * @return whether the load was told to stop
     */
    boolean cancel();

    boolean isCancelled();
}
