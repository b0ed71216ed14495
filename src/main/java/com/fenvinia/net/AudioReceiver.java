/*
 * Runs a single TCP listener on port 40003 that accepts audio connections on a background thread
 * and hands the newest one to an AudioPlayer. run() appends every accepted socket to clients, so a
 * client's index never changes. While a player is playing, a new socket is closed at once but
 * still takes an index. clients and audioPlayer are shared between the accept thread and callers
 * and guarded by the instance monitor. stop() closes the listener to end the loop and clears the
 * singleton.
 */
package com.fenvinia.net;

import android.content.Context;
import android.util.Log;

import com.fenvinia.player.AudioPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

public class AudioReceiver implements Runnable {

    private static final String TAG = "AudioReceiver";
    private AudioPlayer audioPlayer;
    private Thread thread;
    //单例实现
    private volatile static AudioReceiver instance;
    private final static Object LOCK = new Object();

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to threads
     * that skip the lock.
     */
    public static AudioReceiver getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AudioReceiver();
                }
            }
        }
        return instance;
    }

    /**
     * Only grows and entries are never removed, so indices passed to closeClient and
     * getClientInputStream stay valid for the object's life.
     */
    private ArrayList<Socket> clients = new ArrayList<>();
    private volatile boolean running;
    private ServerSocket serverSocket;

    private AudioReceiver() {
        try {
            // Reuse-address is set before bind; a bind failure is only logged, and run() tries the
            // bind again.
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(40003));
            Log.d(TAG, "S: aac wait pc...");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void start(Context context) {
        Log.d(TAG, "start()  ]");
        // A second call while the accept thread is alive does nothing.
        if (thread != null && thread.isAlive()) {
            Log.d(TAG, "start()  alive. ret ");
            return;
        }
        thread = new Thread(instance);
        thread.setName("AudioReceiver");
        thread.start();

    }

    public void stop() {
        Log.d(TAG, "stop() called");
        stopPlayer();
        running = false;
        // An interrupt does not unblock accept(); closing the server socket below makes accept
        // throw, and run() catches that and exits.
        thread.interrupt();
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            instance = null;
        }
    }

    public void stopPlayer() {
        Log.d(TAG, "stopAudioMP() called");
        AudioPlayer player;
        // The player is detached under the lock but stopped outside it, so the accept thread is
        // not held off the monitor while the player shuts down.
        synchronized (this) {
            player = audioPlayer;
            audioPlayer = null;
        }
        if (player != null) {
            player.stop();
        }

    }

    @Override
    public void run() {
        running = true;
        Socket socket;
        try {
            if (!serverSocket.isBound()) {
                serverSocket.bind(new InetSocketAddress(40003));
            }
            while (running) {
                socket = serverSocket.accept();
                Log.d(TAG, "S: aac accept...");
                socket.setTcpNoDelay(true);
                synchronized (this) {
                    clients.add(socket);
                    // Checked under the same lock stopPlayer uses, so a player already detached
                    // counts as absent and a new one starts for this socket.
                    if (audioPlayer != null && audioPlayer.isPlaying()) {
                        //正在播放，关闭新的连接
                        socket.close();
                    } else {
                        startPlayer();
                    }
                }
                // An interrupt during this pause ends the loop through the catch below.
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized void closeClient(int i) {
        Log.d(TAG, "close() called with: i = [" + i + "]");
        try {
            // A closed socket yields null, so closing an already closed client does nothing; an
            // index past the list throws IndexOutOfBoundsException, which is not caught here.
            if (getClientInputStream(i) != null) {
                getClientInputStream(i).close();
                if (clients.get(i) != null) {
                    clients.get(i).close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized InputStream getClientInputStream(int i) {
        try {
            // Returns null for a closed socket or when the stream cannot be opened.
            if (clients.get(i).isClosed()) {
            } else {
                return clients.get(i).getInputStream();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized void startPlayer() {
        Log.d(TAG, "startAudioMP() called");
        // run() calls this right after clients.add, so size()-1 is the socket just accepted: the
        // third accepted socket gets index 2.
        audioPlayer = new AudioPlayer(clients.size() - 1);
        audioPlayer.play();
    }
}
