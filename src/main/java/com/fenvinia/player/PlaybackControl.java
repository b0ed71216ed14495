/*
 * Playback commands: seek to a millisecond position, pause, play and stop.
 */
package com.fenvinia.player;

public interface PlaybackControl {

  void seekTo(int msec);

  void pause();

  void play();

  void stop();
}
