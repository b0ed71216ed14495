/*
 * Reads a client's byte stream on a background thread, turns each read that starts and ends with
 * the frame markers into an AudioFrame, and queues it on the shared AudioDataSource. The
 * constructor fetches the stream from AudioReceiver and starts an AudioDecoder. play acquires the
 * guard and launches the reader, and stopPlayback releases the guard, closes the stream and stops
 * the decoder. Each read is taken as exactly one marked frame, so a read that splits or joins
 * frames fails the marker check and is dropped.
 */
package com.fenvinia.player;

import android.util.Log;

import com.fenvinia.net.AudioReceiver;
import com.fenvinia.util.PlaybackGuard;

import media.audio.AudioDataSource;
import media.audio.AudioDecoder;
import media.audio.AudioFrame;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicBoolean;

public class AacPlayer {

  private static final String TAG = "AACPlayer";
  protected PlaybackGuard guard = new PlaybackGuard();
  private int clientId;
  private InputStream input;
  private AudioDecoder decoder;

  public AacPlayer(int id) {
    Log.d(TAG, "AACPlayer() called");
    this.clientId = id;
    // The stream is looked up once, so play and stopPlayback both act on the stream this client
    // had at construction.
    input = AudioReceiver.getInstance().getClientInputStream(clientId);
    if (decoder == null) {
      decoder = new AudioDecoder();
      decoder.start();
    }
  }

  public boolean isReady() {
    return decoder != null;
  }

  public void play() {
    Log.d(TAG, "play() called");
    // One read takes up to 1 MiB. The buffer is reused for every read, so assemble must copy the
    // payload out before the next read overwrites it.
    final byte[] buffer = new byte[1024 * 1024];
    final AtomicBoolean playing = new AtomicBoolean(true);
    final FrameAssembler assembler = new FrameAssembler();
    guard.acquire();
    new Thread(() -> {
      while (playing.get()) {
        try {
          int sz = input.read(buffer, 0, buffer.length);
          // A result of -1 marks end of stream, and the loop also stops on 0. Clearing the flag
          // ends the loop at its next check.
          if (sz <= 0) {
            playing.set(false);
            continue;
          }
          AudioFrame frame = assembler.assemble(buffer, sz);
          if (frame != null) {
            AudioDataSource.getInstance().enqueueFrame(frame);
          }
        } catch (SocketException e) {
          e.printStackTrace();
          // A socket failure ends the reader. Other IOExceptions are only logged, and the loop
          // reads again.
          playing.set(false);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }).start();
  }

  // release resource
  public void stopPlayback() {
    Log.d(TAG, "stopPlayback() called");
    guard.release();
    if (input != null) {
      try {
        input.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (decoder != null) {
      decoder.stop();
      decoder = null;
    }
  }

  /**
   * Copies a marked frame's payload without its leading and trailing marker bytes. Payloads of
   * frames up to FRAME_SIZE bytes go into a ring of FRAME_COUNT reusable slots, so a returned
   * AudioFrame keeps pointing at its slot, and that slot is overwritten 1024 small frames later.
   * Larger frames get a fresh array.
   */
  private static class FrameAssembler {

    static final int FRAME_COUNT = 1024;
    static final int FRAME_SIZE = 1024;
    static final byte START_MARKER = (byte) 0xCA;
    static final byte END_MARKER = (byte) 0xFE;
    static final int MARKER_OVERHEAD = 2;
    byte[][] frames = new byte[FRAME_COUNT][FRAME_SIZE];
    int index = -1;

    public AudioFrame assemble(byte[] data, int size) {
      // Fewer than two bytes cannot hold both markers.
      if (size < MARKER_OVERHEAD) {
        return null;
      }
      AudioFrame frame = null;
      Log.d(TAG, "isValidFrame() frameLen = [], sz = [" + size + "]");

      // check data valid
      byte h = data[0];
      byte t = data[size - 1];
      // Example: a 10-byte read that starts with START_MARKER and ends with END_MARKER gives an
      // 8-byte payload copied from data[1..8]. Any other read returns null.
      if (h == START_MARKER && t == END_MARKER) {
        frame = new AudioFrame();
        // A 1024-byte frame still fits a slot, with a 1022-byte payload. 1025 bytes or more get
        // their own array sized to the whole read, of which only payload bytes are used.
        if (size > FRAME_SIZE) {
          Log.d(TAG, "write()  sz = [" + size + "]");
          byte[] big = new byte[size];
          int payload = size - MARKER_OVERHEAD;
          System.arraycopy(data, 1, big, 0, payload);
          frame.setFrame(big, payload);
        } else {
          // write index
          index++;
          // index starts at -1, so the first small frame lands in slot 0, and after slot 1023 it
          // wraps back to 0.
          if (index >= FRAME_COUNT) {
            index = 0;
          }
          Log.d(TAG, "write() [" + index);

          // write data
          int payload = size - MARKER_OVERHEAD;
          System.arraycopy(data, 1, frames[index], 0, payload);
          frame.setFrame(frames[index], payload);
        }
      }
      return frame;
    }
  }
}
