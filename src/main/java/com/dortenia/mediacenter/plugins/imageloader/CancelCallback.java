package com.dortenia.mediacenter.plugins.imageloader;

/**
 * Receives the command that cancels an image load, before the load starts.
 */
public interface CancelCallback {

    void backCancelCommand(CancelCommand command);
}
