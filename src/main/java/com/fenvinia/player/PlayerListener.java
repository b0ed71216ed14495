/*
 * Callbacks for playback events, from start through buffering to completion or error, each passed
 * the AirPlayer concerned.
 */
package com.fenvinia.player;

import com.fenvinia.center.AirPlayer;

public interface PlayerListener {

  void onStart(AirPlayer player);

  void onStop(AirPlayer player);

  void onPause(AirPlayer player);

  void onResume(AirPlayer player);

  void onBuffering(AirPlayer player);

  void onComplete(AirPlayer player);

  void onError(AirPlayer player);
}
