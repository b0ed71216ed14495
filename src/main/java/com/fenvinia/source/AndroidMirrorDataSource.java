/*
 * Serves a framed video stream from VideoReceiver to the ijk media player, passing on only payload
 * bytes and holding back the 32-byte headers. A worker thread started in the constructor reads one
 * header, stores its payload size in pendingBytes, then waits on dataAvailable until readAt has
 * drained that many bytes. readAt reads at most pendingBytes, lowers the count under the lock and
 * signals at zero, so header reads and payload reads take turns on the one InputStream. shutdown
 * clears the flags, interrupts the worker and closes the socket.
 */
package com.fenvinia.source;

import android.net.Uri;
import android.util.Log;

import com.fenvinia.RenderApplication;
import com.fenvinia.net.VideoReceiver;
import com.fenvinia.util.BroadcastHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class AndroidMirrorDataSource implements IMediaDataSource, Runnable {
    private static final String TAG = "AndroidMirrorSource";
    private Thread worker;
    private int sourceIndex;
    private volatile boolean closed;
    private volatile boolean running;
    /**
     * Payload bytes of the current frame not yet given to the player; 0 lets the worker read the
     * next header.
     */
    private volatile int pendingBytes = 0;
    private InputStream stream;
    private boolean firstHeader = true;
    private String deviceId;
    private Lock lock = new ReentrantLock();
    public Condition dataAvailable = lock.newCondition();
    public AndroidMirrorDataSource(Uri  uri) {
        Log.d(TAG, "AndroidMirrorSource uri = [" + uri.toString() + "]");
        // The uri is split on ':'. The second field must be a decimal stream index and the third
        // is the device id sent with size-change broadcasts; for example, x:3:abc gives index 3
        // and id abc.
        sourceIndex = Integer.parseInt(uri.toString().split(":")[1]);
        deviceId = uri.toString().split(":")[2];
        stream = VideoReceiver.getInstance().getInputStream(sourceIndex);
        worker = new Thread(this);
        worker.start();
    }

    // Reads the 32-byte frame header: the first int is the payload size,
    // the third int is 1 when the video size has changed.
    private int readHeader() throws IOException {
        byte [] buffer = new byte[32];
        int left = 32;
        int res = 0;
        int off = 0;
        int sz;
        // Loops because one read may return fewer than 32 bytes, and throws at end of stream.
        do {
            res = stream.read(buffer, off, left);
            if (res < 0){
                Log.d(TAG, "readHeader() called " + res);
                throw new IOException("end of stream");
            }
            left -= res;
            off += res;
        }while (left>0);
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        sz = byteBuffer.getInt();
        byteBuffer.getInt();
        int sizeChanged = byteBuffer.getInt();
        // The first size-change flag is only recorded. Each later one broadcasts the device id and
        // pauses the worker for 500 ms before the payload is offered.
        if (sizeChanged == 1){
            if (firstHeader){
                firstHeader = false;
            }else {
                BroadcastHelper.sendBroadcastWithExtra(RenderApplication.getAppContext(), "com.fenvinia.video.size.change",  deviceId);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return sz;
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
        if (closed){
            return -1;
        }
        // Returns 0 instead of blocking while the worker has not yet read the next header. For
        // example, with a 5000-byte payload and 4096-byte requests, the first call reads 4096,
        // leaving 904, and the next call reads 904 and signals.
        if (size == 0||  pendingBytes == 0){
            return 0;
        }

        int res = stream.read(buffer, 0, Math.min(pendingBytes, size));

        if(res < 0){
            return -1;
        }
        try {
            lock.lock();
            pendingBytes -= res;
            if(pendingBytes == 0)
                dataAvailable.signalAll();
        } finally {
            lock.unlock();
        }
        return res;
    }

    @Override
    public void run() {
        Log.d(TAG, "run() called");
        running = true;
        try {
            while (running) {

                try {
                    lock.lock();
                    // Waits in a loop so a wakeup with bytes still pending never starts a header
                    // read in the middle of a payload.
                    while (pendingBytes != 0) {
                        dataAvailable.await();
                    }
                } catch (InterruptedException e) {
                    // An interrupt from shutdown lands here. The loop still goes on to readHeader,
                    // and the worker ends only when running is false at the loop test or when
                    // readHeader throws.
                    e.printStackTrace();
                } finally {
                    lock.unlock();
                }

                int bytesReceived = readHeader();
                lock.lock();
                pendingBytes = bytesReceived;
                lock.unlock();
            }
        } catch (Exception e) {
            // Any read failure, including end of stream, marks the source closed, so readAt
            // returns -1 from then on.
            closed = true;
            running = false;
            e.printStackTrace();
        }
    }

    @Override
    public void shutdown() {
        Log.d(TAG, "shutdown() called");
        running = false;
        closed = true;
        pendingBytes = 0;
        this.worker.interrupt();
        VideoReceiver.getInstance().closeSocket(sourceIndex);
    }

}
