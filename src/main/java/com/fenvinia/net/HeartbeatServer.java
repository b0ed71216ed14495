/*
 * Server side of the heartbeat: a singleton that accepts one client at a time on port 40006 and
 * echoes each byte it reads, which gives Heartbeat its reply byte. The constructor binds the
 * socket, and start(context) runs run() on a thread named "HeartbeatServer" unless that thread is
 * still alive. run() serves clients one after another; echoClient() returns on end of stream or
 * error and always closes the client. stop() closes the server socket and the current client,
 * interrupts the thread and clears the singleton.
 */
package com.fenvinia.net;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class HeartbeatServer implements Runnable {

    private static final String TAG = "HeartbeatServer";

    private Context context;

    // Singleton
    private static volatile HeartbeatServer instance;
    private ServerSocket serverSocket;

    private Thread serverThread;

    // mutex
    private static final Object lock = new Object();
    private volatile boolean running;

    private Socket clientSocket;

    /**
     * Echoes one byte at a time; read() blocks until a byte arrives, and -1 means the client
     * closed the connection.
     */
    private void echoClient(){

        try {
            // No-delay sends each one-byte echo at once instead of waiting to batch it.
            clientSocket.setTcpNoDelay(true);
            while (true){

                int cmd = clientSocket.getInputStream().read();
                if(cmd == -1) return;
                clientSocket.getOutputStream().write(cmd);
            }
        }catch(Exception e){
            Log.e(TAG, "echoClient: ex" );
        } finally {
            try {
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    // Singleton
    public static HeartbeatServer getInstance() {
        HeartbeatServer result = instance;
        if (result == null) {
            synchronized (lock) {
                result = instance;
                if (result == null) {
                    instance = result = new HeartbeatServer();
                }
            }
        }
        return result;
    }

    public void start(Context context) {

        Log.d(TAG, "start() ");
        // Prevents a second accept thread on the same server socket.
        if (serverThread != null && serverThread.isAlive()) {
            Log.d(TAG, "start()  alive. ret ");
            return;
        }

        this.context = context;

        // Runs the static instance rather than this, so start() must be called on the object
        // getInstance() returned.
        serverThread = new Thread(instance);
        serverThread.setName("HeartbeatServer");
        serverThread.start();
    }

    // cleanup
    public void stop() {
        Log.d(TAG, "stop() called");
        running = false;

        try {
            // Closing makes a blocked accept() throw so run() exits; closeClient() unblocks a read
            // in echoClient().
            serverSocket.close();
            closeClient();
            serverThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even when a close throws, so the next getInstance() builds and binds a new
            // server.
            instance = null;
        }
    }

    @Override
    public void run() {
        running = true;
        try {
            // Retries the bind if the constructor's bind failed; a second failure throws and ends
            // run().
            if (!serverSocket.isBound()) {
                serverSocket.bind(new InetSocketAddress(40006));
            }
            while (running) {

                // Only one client is served at a time, so a second client waits in the backlog
                // until echoClient() returns.
                clientSocket = serverSocket.accept();
                Log.d(TAG, "S: accept...");
                echoClient();
                Log.d(TAG, "S: end client ...");
            }
        } catch (Exception e) {
            Log.e(TAG, "run: ex" );
        }
    }

    public void closeClient(){
        Log.d(TAG, "closeClient() called");
        // clientSocket keeps pointing at the last client after it is closed; closing an already
        // closed Socket has no effect.
        if(clientSocket != null){

            try {
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private HeartbeatServer(){
        try {

            serverSocket = new ServerSocket();
            // Reuse-address lets a new instance bind 40006 again right after stop() closes the old
            // socket.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(40006));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
