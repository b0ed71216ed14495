/*
 * Feeds audio bytes from one AudioReceiver client stream, chosen by index, to the ijk media player
 * as a stream of unknown length. The stream is fetched once in the constructor, and readAt pulls
 * from it and calls the AudioPlayer's skipCache after every read. close hands the client back to
 * AudioReceiver.
 */
package com.fenvinia.source;

import android.util.Log;

import com.fenvinia.net.AudioReceiver;
import com.fenvinia.player.AudioPlayer;

import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class AacDataSource implements IMediaDataSource {
    private static final String TAG = "aac DataSource";

    private InputStream stream;
    private AudioPlayer listener;
    private int index;

    public AacDataSource(int index, AudioPlayer listener) {
        Log.d(TAG, "AudioDataSource() called with: index = [" + index);
        this.index = index;
        stream = AudioReceiver.getInstance().getClientInputStream(this.index);
        this.listener = listener;
    }

    @Override
    public void close() {
        Log.d(TAG, "close() called");
        AudioReceiver.getInstance().closeClient(index);
    }

    @Override
    public long getSize() {
        Log.d(TAG, "getSize() called");
        // -1 tells the player the length is not known, as for a live stream.
        return -1;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (size == 0) {
            return 0;
        }
        // Stays -1 if the read throws, so a failure reaches the player as end of stream, and
        // skipCache still runs in that case.
        int res = -1;
        try {
            res = stream.read(buffer, 0, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.skipCache();
        return res;
    }

    @Override
    public void shutdown() {
        Log.d(TAG, "shutdown() called");
    }
}
