/*
 * Runs a singleton TCP server on port 40004 that accepts connections on a background thread. The
 * first connection is handed to an AudioSession, identified by its index in the sockets list.
 * While a session is active, later connections are stored and then closed at once. Other code gets
 * the stream through getInputStream(index) and ends it with closeSocket, stopAudio or stop. stop
 * clears the static instance, so the next getInstance builds and binds a new server socket.
 */
package com.fenvinia.net;

import android.content.Context;
import android.util.Log;

import com.fenvinia.player.AudioSession;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

public class PcmReceiver implements Runnable {

    private static final String TAG = "PCMReceiver";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile PcmReceiver instance;
    private static final Object INSTANCE_LOCK = new Object();
    private Thread thread;
    private volatile boolean running;
    /**
     * Only ever appended to, so an index handed to AudioSession keeps pointing at the same socket.
     */
    private ArrayList<Socket> sockets = new ArrayList<>();
    private ServerSocket serverSocket;
    private AudioSession audioSession;

    private PcmReceiver() {
        try {
            serverSocket = new ServerSocket();
            // Address reuse must be set before bind. It lets a new instance rebind the port after
            // stop. A failed bind is only logged, and run tries it again.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(40004));
            Log.d(TAG, "S: wait pc...");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static PcmReceiver getInstance() {
        PcmReceiver localInstance = instance;
        if (localInstance == null) {
            synchronized (INSTANCE_LOCK) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new PcmReceiver();
                }
            }
        }
        return localInstance;
    }

    public void start(Context context) {
        Log.d(TAG, "start()  ]");
        // A second start while the accept thread is alive is ignored.
        if (thread != null && thread.isAlive()) {
            Log.d(TAG, "start()  alive. ret ");
            return;
        }

        thread = new Thread(instance);
        thread.setName(TAG);
        thread.start();
    }

    /**
     * i must be an index already handed out; an index outside the list throws
     * IndexOutOfBoundsException, which is not caught. Returns null for a closed socket or a failed
     * stream lookup.
     */
    public InputStream getInputStream(int i) {
        try {
            if (!sockets.get(i).isClosed()) {
                return sockets.get(i).getInputStream();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void run() {
        running = true;
        try {
            if (!serverSocket.isBound()) {
                serverSocket.bind(new InetSocketAddress(40004));
            }
            while (running) {
                // accept blocks, so the running flag is only checked between connections. stop
                // closes the server socket, which makes accept throw and ends the loop.
                Socket clientSocket = serverSocket.accept();
                Log.d(TAG, "S: accept...");
                // Disables Nagle's algorithm so small writes are not held back.
                clientSocket.setTcpNoDelay(true);
                // Rejected connections are stored too, so list positions stay in step with the
                // indices. For example, if the session stops and a third connection arrives, its
                // index is 2.
                sockets.add(clientSocket);
                if (audioSession == null) {
                    int index = sockets.size() - 1;
                    audioSession = new AudioSession(index);
                    audioSession.start();
                } else {
                    clientSocket.close();
                }

                // An interrupt during this sleep raises InterruptedException, which also ends the
                // loop.
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the session lets the next accepted connection start a new AudioSession.
     */
    public void stopAudio() {
        Log.d(TAG, "stopAudioMP() called");
        if (audioSession != null) {
            audioSession.stop();
            audioSession = null;
        }
    }

    /**
     * Stops audio first. It then clears the flag, interrupts the thread and closes the server
     * socket to unblock accept. The finally block clears the singleton even if close fails.
     */
    public void stop() {
        Log.d(TAG, "stop() called");
        stopAudio();
        running = false;
        thread.interrupt();
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            instance = null;
        }
    }

    /**
     * Closing a socket's input stream also closes the socket. The entry stays in the list, so
     * other indices are unaffected.
     */
    public void closeSocket(int i) {
        Log.d(TAG, "close() called with: i = [" + i + "]");
        try {
            if (getInputStream(i) != null) {
                getInputStream(i).close();
                if (sockets.get(i) != null) {
                    sockets.get(i).close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
