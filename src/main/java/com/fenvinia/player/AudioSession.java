/*
 * Plays raw PCM from a session's input stream through an AudioTrack at 44100 Hz, stereo, 16-bit.
 * start acquires the guard and runs run on a named thread. That thread creates and starts the
 * track, copies the stream into it in 1024-byte reads, and finally calls PcmReceiver.stopAudio.
 * stop releases the guard, closes the session socket, stops and releases the track and interrupts
 * the thread. write, init, destroy and uninit share the instance lock, so a write never overlaps
 * the release of the track.
 */
package com.fenvinia.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.fenvinia.net.PcmReceiver;
import com.fenvinia.util.PlaybackGuard;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class AudioSession implements Runnable {

  private static final String TAG = "PCMPlayer";
  private static final int SAMPLE_RATE = 44100;
  private int sessionId;
  private InputStream input;
  private AudioTrack track = null;
  private Thread thread = null;
  private PlaybackGuard guard = new PlaybackGuard();

  public AudioSession(int id) {
    this.sessionId = id;
    input = PcmReceiver.getInstance().getInputStream(sessionId);
  }

  /**
   * After uninit the track is null and writes are dropped. wrap(...).array() returns the whole
   * caller array, so offset is passed through unchanged.
   */
  public synchronized void write(byte[] buffer, int offset, int count) {
    ByteBuffer pinnedBuffer = ByteBuffer.wrap(buffer, offset, count);
    try {
      if (track != null) {
        track.write(pinnedBuffer.array(), offset, count);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public synchronized void init() {
    Log.d(TAG, "init()  ");
    if (track == null) {
      // 创建AudioTrack对象
      int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
          AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
      track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
          AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
          bufferSize, AudioTrack.MODE_STREAM);
    }
    track.play();
  }

  public void start() {
    Log.d(TAG, "play() called");
    // 启动线程
    guard.acquire();
    thread = new Thread(this);
    thread.setName(TAG);
    thread.start();
  }

  /**
   * start must run first, because thread is assigned only there.
   */
  public void stop() {
    Log.d(TAG, "stop() called");
    guard.release();
    // 关闭socket
    PcmReceiver.getInstance().closeSocket(sessionId);
    destroy();
    // 关闭硬件
    uninit();
    // 停止线程
    thread.interrupt();
  }

  public synchronized void uninit() {
    Log.d(TAG, "uninit() called");
    if (track != null) {
      try {
        track.release();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        track = null;
      }
    }
  }

  @Override
  public void run() {
    Log.d(TAG, "run() called");
    // 1024 bytes is 256 stereo 16-bit sample frames, about 5.8 ms of audio at 44100 Hz.
    byte[] buffer = new byte[1024];
    int sz = -1;

    init();
    try {
      // Ends at end of stream or on any exception; the session is then ended, so the next
      // sender's connection gets a new one.
      while ((sz = input.read(buffer, 0, buffer.length)) > 0) {
        write(buffer, 0, sz);
      }
    } catch (Exception e) {
      Log.e(TAG, "run: ex");
    }
    PcmReceiver.getInstance().stopAudio();
  }

  public synchronized void destroy() {
    Log.d(TAG, "destroy() called");
    if (track != null) {
      try {
        track.pause();
        track.flush();
        track.stop();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
