/*
 * Plays the current AirPlayer's URL through the inherited Android MediaPlayer, optionally on a
 * SurfaceHolder. prepare resets the player, sets the source and any listeners, and starts
 * asynchronous preparation. onPrepared then reports onStart, sizes the surface to the video and
 * starts playback. State moves to 4, then 5, then 1, or to 0 if preparation fails.
 */
package com.fenvinia.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.fenvinia.util.DebugLog;
import com.fenvinia.util.LogManager;
import com.fenvinia.util.ScreenCaptureHelper;

import java.util.HashMap;
import java.util.Map;

public class VideoPlayer extends BasePlayer {

  private final DebugLog logger = LogManager.getLogger();
  private MediaPlayer.OnBufferingUpdateListener bufferingListener;
  private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
  private MediaPlayer.OnErrorListener errorListener;
  private SurfaceHolder holder = null;

  public VideoPlayer(Context context, SurfaceHolder holder) {
    super(context);
    setHolder(holder);
  }

  /**
   * A new holder is used only by the next prepare and onPrepared.
   */
  public void setHolder(SurfaceHolder holder) {
    this.holder = holder;
  }

  @Override
  protected boolean prepare() {
    mediaPlayer.reset();
    try {
      Uri uri = Uri.parse(airPlayer.getUrl());
      Map<String, String> headers = new HashMap<String, String>();
      // bytes=0- is the HTTP range for the whole resource, starting at its first byte.
      headers.put("Range", "bytes=0-");
      mediaPlayer.setDataSource(context, uri, headers);
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      if (holder != null) {
        mediaPlayer.setDisplay(holder);
      }
      //set listeners
      if (bufferingListener != null) {
        // Listeners set after prepare reach the player only on the next prepare.
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
      }
      if (seekCompleteListener != null) {
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
      }
      if (errorListener != null) {
        mediaPlayer.setOnErrorListener(errorListener);
      }
      mediaPlayer.prepareAsync();
      logger.log("mMediaPlayer.prepareAsync path = " + airPlayer.getUrl());
      state = 4;
      setState(4);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure from the source setup through prepareAsync lands here and makes prepare return
      // false.
      state = 0;
      setState(0);
      return false;
    }
  }

  public void setBufferingListener(MediaPlayer.OnBufferingUpdateListener listener) {
    this.bufferingListener = listener;
  }

  public void setSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
    this.seekCompleteListener = listener;
  }

  public void setErrorListener(MediaPlayer.OnErrorListener listener) {
    this.errorListener = listener;
  }

  @Override
  protected boolean onPrepared(MediaPlayer mp) {
    state = 5;
    if (listener != null) {
      listener.onStart(airPlayer);
    }
    // Without a holder, no display is set and the resize is skipped, but playback still starts.
    if (holder != null) {
      ScreenCaptureHelper.Size size = ScreenCaptureHelper.getVideoSize(context, mp);
      holder.setFixedSize(size.width, size.height);
    }
    mediaPlayer.start();
    state = 1;
    setState(1);
    return true;
  }
}
