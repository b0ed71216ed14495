/*
 * Passes raw bytes from one VideoReceiver input stream, chosen by the index in the uri, straight
 * to the ijk media player with no framing. readAt reads up to size bytes per call. shutdown marks
 * the source closed before closing the socket, so the read failure this causes is not broadcast as
 * a sender exit.
 */
package com.fenvinia.source;

import android.net.Uri;
import android.util.Log;

import com.fenvinia.RenderApplication;
import com.fenvinia.net.VideoReceiver;
import com.fenvinia.util.BroadcastHelper;

import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class WinMirrorDataSource implements IMediaDataSource {

    private static final String TAG = "WinMirrorSource";
    private int sourceIndex;
    private InputStream stream;
    private volatile boolean closed;

    public WinMirrorDataSource(Uri uri) {
        Log.d(TAG, "WinMirrorSource()   uri = [" +  uri + "]");
        // Takes the second ':'-separated field of the uri as the stream index; a field that is not
        // a number throws NumberFormatException.
        sourceIndex = Integer.parseInt(uri.toString().split(":")[1]);
        stream = VideoReceiver.getInstance().getInputStream(sourceIndex);
    }

    @Override
    public void close() {
        Log.d(TAG, "close() called");
    }

    @Override
    public long getSize() {
        Log.d(TAG, "getSize() called");
        return -1;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (size == 0){
            return 0;
        }
        int res = -1;
        try {
            res = stream.read(buffer, 0, size);
        } catch (Exception e) {
            // A read failure returns -1 to the player as end of stream. It broadcasts "sender.exit"
            // unless this source was shut down by the screen itself.
            if (!closed) {
                BroadcastHelper.sendBroadcast(RenderApplication.getAppContext(), "sender.exit");
            }
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public void shutdown() {
        Log.d(TAG, "shutdown() called");
        closed = true;
        VideoReceiver.getInstance().closeSocket(sourceIndex);
    }
}
