package com.dortenia.mediacenter.core.dlna;

/**
 * Something that can be started and stopped.
 */
public interface Switchable
{
    boolean start();

    boolean stop();
}
