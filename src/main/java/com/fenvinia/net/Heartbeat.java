/*
 * Client side of a TCP liveness check against port 40006 of a host. start() runs run() on a sender
 * thread that connects, then every two seconds writes one byte, reads one reply byte and records
 * the time in lastBeat. After connecting, a checker thread compares lastBeat with TIMEOUT_MS every
 * two seconds; once the gap is exceeded it calls the listener and stop(). stop() closes the socket
 * and interrupts both threads. running is set true only in the constructor, so each object can be
 * started once.
 */
package com.fenvinia.net;

import android.util.Log;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Heartbeat implements Runnable {

    private static final String TAG = "Heartbeat";
    public static final int CMD_HEARTBEAT = 100;
    public static final int CMD_ACK = 101;
    /**
     * Checked every 2 s, so the timeout fires on the first check more than 9 s after the last
     * reply: with replies stopping at 0 s and checks at 2, 4, 6, 8 and 10 s, it fires at 10 s.
     */
    public static final int TIMEOUT_MS = 9000;
    private String host;
    private Socket socket;

    private Thread checkerThread;
    private Thread senderThread;
    private volatile boolean running;
    private volatile long lastBeat;
    private TimeoutListener listener;

    private void startChecker() {

        // Reset here so the window starts at connect time rather than at construction.
        lastBeat = System.currentTimeMillis();
        checkerThread = new Thread(() -> {
            while(running){
                long currTime = System.currentTimeMillis();
                if((currTime - lastBeat) > TIMEOUT_MS){
                    Log.e(TAG, host + " dead");
                    running = false;
                    if(listener != null) listener.onTimeout();
                    // Runs on the checker thread, so stop() also interrupts this thread; the
                    // return ends it regardless.
                    stop();
                    return;
                }
                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                   // An interrupt only logs; the loop ends because stop() clears running before
                   // interrupting.
                   Log.e(TAG, "startChecker: ex" );
                }
            }
        });

        checkerThread.start();
    }

    public Heartbeat(String aHost, TimeoutListener aListener){
        this.host = aHost;
        this.running = true;
        this.listener = aListener;
    }

    public void start(){
        senderThread = new Thread(this);
        senderThread.start();
    }

    public void stop(){
        running = false;

        try {
            // socket is null when stop() runs before run() has created it; the resulting exception
            // is caught here.
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(senderThread != null){
            senderThread.interrupt();
        }

        if(checkerThread != null){
            checkerThread.interrupt();
        }
    }

    public void sendAck() {
        new Thread( () -> {
            // Runs on its own thread so the caller never blocks on the write. isConnected() stays
            // true after close, and a write to a closed socket throws and is caught.
            if(socket == null || !socket.isConnected()) return;
            try {
                socket.getOutputStream().write(CMD_ACK);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }


    public interface TimeoutListener{
        void onTimeout();
    }

    @Override
    public void run() {
        socket = new Socket();
        try {
            socket.setTcpNoDelay(true);
            // Connect timeout is 7000 ms; a failed connect goes to the catch before
            // startChecker(), so the listener is never told.
            socket.connect(new InetSocketAddress(host, 40006), 7000);
            final int ACK = CMD_HEARTBEAT;
            OutputStream outputStream = socket.getOutputStream();
            InputStream inputStream = socket.getInputStream();
            startChecker();
            while(running){
                outputStream.write(ACK);
                // The reply is read only after the sleep, and read() has no timeout; a silent peer
                // is detected by the checker through lastBeat, and stop() unblocks the read by
                // closing the socket.
                Thread.sleep(2 * 1000);
                // read() returns -1 when the peer closes the connection, which is turned into an
                // exception to leave the loop.
                if (inputStream.read() < 0) throw new EOFException();
                lastBeat = System.currentTimeMillis();
            }
        } catch (Exception e) {
            Log.e(TAG, "run: ex" );
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
