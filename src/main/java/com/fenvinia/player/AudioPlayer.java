/*
 * Plays a client's AAC stream through IjkMediaPlayer, fed by an AacDataSource built for the same
 * id instead of a URL. The constructor creates the player, applies low-latency options and
 * attaches the source. play registers the listeners, acquires the guard and starts asynchronous
 * preparation, and the prepared listener starts playback. Completion and an explicit stop both
 * tear down the same way: the data source is closed first, then the guard is released and the
 * player is stopped and released. skipCache jumps forward over buffered audio to keep delay low.
 */
package com.fenvinia.player;

import android.util.Log;

import com.fenvinia.source.AacDataSource;
import com.fenvinia.util.PlaybackGuard;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class AudioPlayer {

  private static final String TAG = "AudioMP aac";
  private static final long MIN_CACHED_MS = 1000;
  private static final long SEEK_INTERVAL_MS = 2000;
  protected PlaybackGuard guard = new PlaybackGuard();
  /**
   * Runs when prepareAsync finishes and starts playback.
   */
  IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
    @Override
    public void onPrepared(IMediaPlayer mp) {
      player.start();
    }
  };
  private IjkMediaPlayer player;
  private IMediaDataSource dataSource;
  /**
   * End of stream tears the player down through stop, so this instance cannot be played again
   * afterwards.
   */
  private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(IMediaPlayer mp) {
      Log.d(TAG, "onCompletion() called with: mp = [" + mp + "]");
      stop();
    }
  };
  /**
   * Time of the last skipCache seek. It is 0 at first, so the first call always passes the
   * interval check.
   */
  private long lastSeekTime;
  /**
   * Only logs info events. Returning true reports each one as handled.
   */
  private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
    @Override
    public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
      Log.d(TAG, "onInfo()  arg1 = [" + arg1 + "], arg2 = [" + arg2 + "]");
      switch (arg1) {
        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
          Log.d(TAG, "MEDIA_INFO_BUFFERING_START:");
          break;
        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
          Log.d(TAG, "MEDIA_INFO_BUFFERING_END:");
          break;
        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
          Log.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");
          break;
        case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
          Log.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
          break;
        case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
          Log.d(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
          break;
        case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
          Log.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
          break;
        case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
          Log.d(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
          break;
        case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
          Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE:");
          break;
        case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
          Log.d(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + arg2);
          break;
        case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
          Log.d(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
          break;
        case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
          Log.d(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
          break;
        case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
          Log.d(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + arg2);
          break;
      }
      return true;
    }
  };
  /**
   * Only logs the error codes and reports the error as handled.
   */
  private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
      Log.d(TAG, "Error: " + what + "," + extra);
      return true;
    }
  };

  public AudioPlayer(int id) {
    Log.d(TAG, "AudioMP() called");
    player = new IjkMediaPlayer();

    configure(player);
    dataSource = new AacDataSource(id, this);
    player.setDataSource(dataSource);
  }

  /**
   * This getter and the two below return -1 or false once stop has nulled the player.
   */
  public long getCachedBytes() {
    return player != null ? player.getAudioCachedBytes() : -1;
  }

  public long getCachedDuration() {
    return player != null ? player.getAudioCachedDuration() : -1;
  }

  public boolean isPlaying() {
    return player != null ? player.isPlaying() : false;
  }

  public void play() {
    Log.d(TAG, "play() called");

    // Listeners are attached on each play, before prepareAsync, so they are in place when
    // preparation completes.
    player.setOnPreparedListener(preparedListener);
    player.setOnCompletionListener(completionListener);
    player.setOnErrorListener(errorListener);
    player.setOnInfoListener(infoListener);
    // The guard is taken before preparing. stop releases it only while the player is non-null, so
    // a second stop leaves the guard alone.
    guard.acquire();
    try {
      player.prepareAsync();
    } catch (Exception ex) {
      // A failure to start preparation is only logged.
      ex.printStackTrace();
    }
  }

  // release resource
  public void stop() {
    Log.d(TAG, "stopPlayback() called");
    // The source is closed before the player. dataSource is cleared only if close succeeds.
    if (dataSource != null) {
      try {
        dataSource.close();
        dataSource = null;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // A repeat call, such as completion after an explicit stop, finds player null and skips the
    // guard release and all player calls.
    if (player != null) {
      guard.release();
      player.stop();
      player.release();
      player = null;
    }
  }

  /**
   * Seeks ahead by the cached amount when more than MIN_CACHED_MS is buffered and the last seek
   * was over SEEK_INTERVAL_MS ago. Example: at position 5000 ms with 1500 ms cached it seeks to
   * 6500 ms. With 800 ms cached, or with 1500 ms cached only 1200 ms after the previous seek,
   * nothing happens. It reads player directly, so it must not be called after stop.
   */
  public void skipCache() {
    long audioCachedDuration = player.getAudioCachedDuration();
    if (audioCachedDuration > MIN_CACHED_MS
        && System.currentTimeMillis() - lastSeekTime > SEEK_INTERVAL_MS) {
      Log.d(TAG, " amp " + audioCachedDuration + "  " + player.getCurrentPosition());
      player.seekTo(player.getCurrentPosition() + audioCachedDuration);
      lastSeekTime = System.currentTimeMillis();
    }
  }

  /**
   * Sets options for a low-delay, audio-only stream: video and display are off, probing and
   * analysis limits are small, and packet buffering is off. max_cached_duration uses the same 1000
   * ms as MIN_CACHED_MS in skipCache. All options must be set before prepareAsync runs in play.
   */
  private void configure(IjkMediaPlayer player) {
    player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 10);

    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 1000); // 1s
    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);    // 不限制输入缓冲大小
    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "vn", 1);        // disable video
    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "nodisp", 1);

    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1); // auto start
    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

    player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0); // 禁用缓存
    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 0); // 最大缓冲大小
    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 5); // 最小缓冲帧数

    // connect optimize
    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 1024);

    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 100);
    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100);
    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "max_delay", 0);
    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sync", "video");
    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets",
        1);
    player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "tune", "zerolatency");
    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);
  }
}
