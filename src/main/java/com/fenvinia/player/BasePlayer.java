package com.fenvinia.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.fenvinia.center.AirPlayer;
import com.fenvinia.center.PlaybackBroadcaster;

/**
 * The MediaPlayer life cycle of one AirPlay session: play(session) prepares it (subclasses say how
 * in prepare() and start it in onPrepared()), then pause, play, seekTo and stop drive it until
 * release(). The state goes to the renderer through PlaybackBroadcaster (0 stopped, 1 playing,
 * 2 paused, 4 transitioning; 5, prepared, is not reported), and while playing the position and
 * duration go every second; the listener hears each step.
 */
public abstract class BasePlayer implements PlaybackControl {

  private static final int MSG_POLL = 1;
  protected Context context;
  protected MediaPlayer mediaPlayer;
  protected AirPlayer airPlayer;
  protected int state;
  protected PlayerListener listener;
  private final Poller poller;

  public BasePlayer(Context context) {
    this.context = context;
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setOnPreparedListener(mp -> onPrepared(mp));
    mediaPlayer.setOnCompletionListener(mp -> {
      setState(0);
      if (listener != null) {
        listener.onComplete(airPlayer);
      }
    });
    mediaPlayer.setOnErrorListener((mp, what, extra) -> {
      setState(0);
      if (listener != null) {
        listener.onError(airPlayer);
      }
      return true;
    });
    mediaPlayer.setOnInfoListener((mp, what, extra) -> {
      if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && listener != null) {
        listener.onBuffering(airPlayer);
      }
      return false;
    });
    poller = new DefaultPoller(context);
    poller.setHandler(new Handler(Looper.getMainLooper(), msg -> {
      if (state == 1) {
        PlaybackBroadcaster.sendDuration(context, mediaPlayer.getDuration() / 1000);
        PlaybackBroadcaster.sendPosition(context, mediaPlayer.getCurrentPosition() / 1000);
      }
      return true;
    }), MSG_POLL);
  }

  public void setListener(PlayerListener listener) {
    this.listener = listener;
  }

  /**
   * Opens a session; false when it cannot be prepared.
   */
  public boolean play(AirPlayer airPlayer) {
    this.airPlayer = airPlayer;
    return prepare();
  }

  protected abstract boolean prepare();

  protected abstract boolean onPrepared(MediaPlayer mp);

  /**
   * Records the state and reports it to the renderer; the position poll runs only while playing.
   */
  protected void setState(int state) {
    this.state = state;
    switch (state) {
      case 0:
        poller.stop();
        PlaybackBroadcaster.sendStopped(context);
        break;
      case 1:
        poller.start();
        PlaybackBroadcaster.sendPlaying(context);
        break;
      case 2:
        poller.stop();
        PlaybackBroadcaster.sendPaused(context);
        break;
      case 4:
        PlaybackBroadcaster.sendTransitioning(context);
        break;
      default:
        break;
    }
  }

  @Override
  public void play() {
    if (state == 2) {
      mediaPlayer.start();
      setState(1);
      if (listener != null) {
        listener.onResume(airPlayer);
      }
    }
  }

  @Override
  public void pause() {
    if (state == 1) {
      mediaPlayer.pause();
      setState(2);
      if (listener != null) {
        listener.onPause(airPlayer);
      }
    }
  }

  @Override
  public void seekTo(int msec) {
    if (state == 1 || state == 2) {
      mediaPlayer.seekTo(msec);
    }
  }

  @Override
  public void stop() {
    if (state == 1 || state == 2 || state == 5) {
      mediaPlayer.stop();
      setState(0);
      if (listener != null) {
        listener.onStop(airPlayer);
      }
    }
  }

  /**
   * The player cannot be used afterwards.
   */
  public void release() {
    stop();
    poller.stop();
    mediaPlayer.release();
  }
}
