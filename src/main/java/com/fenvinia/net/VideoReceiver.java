/*
 * Runs a singleton TCP server on port 40002 that accepts connections on a background thread. Each
 * client is stored in a synchronized socket list, and PlayExActivity is launched with a
 * colon-separated message carrying the socket's index, the peer host and a source type from
 * CommandServer. Unlike the audio receiver, every connection is passed on. The activity side gets
 * the stream back through getInputStream(index) and releases it with closeSocket. stop closes the
 * server and every client socket, then clears the singleton, so the next getInstance binds again.
 */
package com.fenvinia.net;

import android.content.Context;
import android.util.Log;

import com.fenvinia.tv.activity.PlayExActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

public class VideoReceiver implements Runnable {
    private static final String TAG = "VideoReceiver";


    private static volatile VideoReceiver instance;
    private static final Object INSTANCE_LOCK = new Object();
    private Thread thread;
    private volatile boolean running;
    private ArrayList<Socket> sockets = new ArrayList<>();
    private ServerSocket serverSocket;
    /**
     * Set by start and read by the accept thread when launching the activity.
     */
    private Context context;

    private VideoReceiver() {
        try {
            serverSocket = new ServerSocket();
            Log.d(TAG, "getReceiveBufferSize = [" + serverSocket.getReceiveBufferSize() + "]");
            // 2097152 bytes is 2 MiB. A receive buffer larger than 64 KiB must be set on the
            // server socket before bind so accepted sockets can use it.
            serverSocket.setReceiveBufferSize(2097152);
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(40002));
            Log.d(TAG, "S: 264 wait pc...");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static VideoReceiver getInstance() {
        VideoReceiver localInstance = instance;
        if (localInstance == null) {
            synchronized (INSTANCE_LOCK) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new VideoReceiver();
                }
            }
        }
        return localInstance;
    }

    public void start(Context context) {
        Log.d(TAG, "start()  ");
        if (thread != null && thread.isAlive()) {
            Log.d(TAG, "start()  alive. ret ");
            return;
        }
        // The context is replaced only when a new accept thread is started.
        this.context = context;
        thread = new Thread(instance);
        thread.setName(TAG);
        thread.start();
    }

    @Override
    public void run() {
        running = true;
        try {
            if (!serverSocket.isBound()) {
                serverSocket.bind(new InetSocketAddress(40002));
            }
            while (running) {
                Socket clientSocket = serverSocket.accept();
                try {
                    Log.d(TAG, "S: 264 accept...");
                    clientSocket.setTcpNoDelay(true);
                    int index;
                    // The append and the index read happen under one lock, so the index always
                    // names the socket just added, even while other threads call getSocket.
                    synchronized (sockets) {
                        sockets.add(clientSocket);
                        index = sockets.size() - 1;
                    }
                    String host = ((InetSocketAddress) clientSocket.getRemoteSocketAddress()).getAddress().toString().replace("/", "");
                    String msg = "pc264" + ":" + index + ":" + host + ":" + CommandServer.getInstance().getSourceType(host);
                    PlayExActivity.launch(context, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        clientSocket.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
                // Pauses 100 ms between accepts. An interrupt here ends the loop.
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the socket is already closed or its stream cannot be obtained.
     */
    public InputStream getInputStream(int i) {
        try {
            if (!getSocket(i).isClosed()) {
                return getSocket(i).getInputStream();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Closing the server socket unblocks accept in run. The client sockets are closed in finally,
     * so they are released even if the server close fails.
     */
    public void stop() {
        Log.d(TAG, "stop() called");
        running = false;
        thread.interrupt();
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            synchronized (sockets) {
                for (Socket socket : sockets) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            instance = null;
        }
    }

    /**
     * Closing the input stream also closes the socket. The socket close that follows repeats it on
     * the same object.
     */
    public void closeSocket(int i) {
        Log.d(TAG, "close() called with: i = [" + i + "]");
        try {
            if (getInputStream(i) != null) {
                getInputStream(i).close();
                if (getSocket(i) != null) {
                    getSocket(i).close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Locks on the list so reads line up with appends from the accept thread. An unknown index
     * throws IndexOutOfBoundsException.
     */
    private Socket getSocket(int i) {
        synchronized (sockets) {
            return sockets.get(i);
        }
    }
}
