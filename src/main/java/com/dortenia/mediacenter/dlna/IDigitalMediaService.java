package com.dortenia.mediacenter.dlna;

import com.dortenia.mediacenter.core.dlna.Switchable;

/**
 * A DLNA role DLNAManagerService hands out: it starts, stops, restarts, and tells whether it runs.
 */
public interface IDigitalMediaService extends Switchable {

    boolean restart();

    boolean isRunning();
}
