/*
 * Runs a single-client TCP server on port 40005 that pushes queued message types to the connected
 * peer as text lines. The constructor binds the socket, and start() runs run() on a new thread.
 * run() accepts a client, clears the queue, then blocks on take() and writes each message until a
 * write error or exception ends the session; it then closes the connection and waits for the next
 * client. enqueue() drops messages while no client is connected. exit() closes the server socket,
 * interrupts the thread and clears the singleton, so the next getInstance() builds and binds a new
 * server.
 */
package com.fenvinia.net;

import android.util.Log;

import com.fenvinia.sink.MessageType;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CommandServer2 implements Runnable {

    private static final String TAG = "CommandServer";
    /**
     * Capacity of the queue; at 10 pending messages enqueue() clears all ten and queues the new
     * one alone.
     */
    private static final int MAX_QUEUE_SIZE = 10;

    // Singleton
    private static CommandServer2 instance;
    private ServerSocket serverSocket;

    private MessageListener listener;
    private volatile boolean running;
    /**
     * True only between accept() and the end of a client session; enqueue() ignores messages while
     * it is false.
     */
    private volatile boolean accepting;
    private PrintWriter writer;
    private Thread thread;

    private BlockingQueue<MessageType> queue = new LinkedBlockingQueue<>(MAX_QUEUE_SIZE);

    // Singleton
    public static CommandServer2 getInstance() {
        // Lazily created on first call; exit() resets it to null so a later call creates and binds
        // a fresh server.
        if (instance == null) {
            instance = new CommandServer2();
        }
        return instance;
    }

    // Queues a message for the connected pc; the queue is emptied when it is full
    public void enqueue(MessageType type) {
        if (!accepting) {
            return;
        }
        try {
            // Clearing first keeps offer() from failing on a full bounded queue, at the cost of
            // dropping every pending message.
            if (queue.size() >= MAX_QUEUE_SIZE) {
                Log.d(TAG, "CLEAR BlockingQueue");
                queue.clear();
            }

            queue.offer(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        Log.d(TAG, "start() called");
        // Passes the static instance rather than this, so start() must be called on the object
        // getInstance() returned, before exit() clears it.
        thread = new Thread(instance);
        thread.start();
    }

    // cleanup
    public void exit() {
        Log.d(TAG, "exit() called");
        accepting = false;
        running = false;
        try {
            // Closing makes a blocked accept() throw, and the interrupt wakes a blocked take(),
            // whose catch clears accepting so the session ends.
            serverSocket.close();
            thread.interrupt();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // In finally so the singleton is dropped even when close() throws.
            instance = null;
        }
    }

    private boolean parseCommand(String msg) {

        try {
            // Expects a prefix character, the command, "/:" and a parameter: "#ping/: 5" gives cmd
            // "ping" and param "5". A missing "/:" or an unknown enum name throws and is caught,
            // and the method returns true either way.
            String[] listS = msg.split("/:");
            String cmd = listS[0].substring(1).trim();
            String param = listS[1].trim();
            System.out.println("cmd:" + cmd);
            System.out.println("param:" + param);

            MessageType mType = MessageType.valueOf(cmd);
            switch (mType) {
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void run() {
        running = true;
        Socket socket;

        while (running) {
            try {
                socket = serverSocket.accept();
                // An interrupt sent while no client was connected belongs to no client.
                Thread.interrupted();
                Log.d(TAG, "S: cmd accept...");
                accepting = true;

                // enqueue() was dropping messages before accepting became true, so this only
                // discards what was queued during an earlier session.
                queue.clear();

                // Autoflush is on, and each write is also flushed explicitly.
                writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);

                while (accepting) {
                    try {

                        MessageType message = queue.take(); // block until get a message
                        // formatMessage(MessageType.non, "") gives ":non:".
                        String msg = formatMessage(MessageType.non, "");
                        if (message != null) {
                            msg = formatMessage(message, "");
                        }

                        Log.d(TAG, "S: msg: " + msg);

                        writer.println(msg);
                        writer.flush();

                        // PrintWriter swallows IOExceptions, so checkError() is the only sign that
                        // the peer has gone away.
                        if (writer.checkError()) {
                            Log.d(TAG, "S: cannot send to pc ");
                            accepting = false;
                        }
                    } catch (Exception e) {
                        accepting = false;
                        e.printStackTrace();
                    }
                }

                writer.close();
                socket.close();

            } catch (IOException e) {
                e.printStackTrace();
                // If the constructor's bind failed, the socket stays unbound and accept() keeps
                // failing, so the loop stops instead of spinning. After exit(), running is already
                // false.
                if (!serverSocket.isBound()) {
                    running = false;
                }
            }
        }
    }

    public void send(String msg) {
        // Writes on the caller's thread; the message is dropped when no client has connected yet
        // or an error has been recorded.
        if (writer != null && !writer.checkError()) {
            writer.println(msg);
            writer.flush();
        }
    }

    public void disconnect() {
        Log.d(TAG, "disconnect() called");
        // Interrupting the server thread ends only the current client session through take(); the
        // accept loop keeps running.
        if (thread.isAlive()) {
            thread.interrupt();
        }
    }

    private static String formatMessage(MessageType messageType, String message) {
        // For example, messageType non and message "x" give ":non:x".
        return ":" + messageType.name() + ":" + message;
    }

    public void emptyHook() {
    }

    private CommandServer2() {
        try {
            serverSocket = new ServerSocket();
            // Reuse-address lets a new instance bind 40005 again right after exit() closes the old
            // socket.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(40005));
            Log.d(TAG, "S: cmd wait pc ...");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface MessageListener {

        void onMessage(String message);
    }
}
