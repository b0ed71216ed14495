/*
 * Serves one accepted command connection on its own thread. It reads lines from the peer and
 * passes connect lines to a CommandServer listener. A connect line whose fourth field is 1 also
 * tags the peer's host as source type 1 on the CommandServer. Close or cancel lines end the
 * session, and other lines are ignored. Outgoing lines go through a single-thread executor, so
 * they keep their order and run off the reading thread. When the loop ends, closeProcessor shuts
 * the executor down and closes the socket.
 */
package com.fenvinia.net;

import android.util.Log;

import com.fenvinia.sink.MessageType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 接受发送来的指令
 */
public class CommandProcessor implements Runnable {
    private static final String TAG = "CommandProcessor";
    private PrintWriter writer;
    private volatile boolean running;
    private ExecutorService executor;
    private Socket socket;
    private CommandServer.CommandListener listener;
    private Thread thread;

    public CommandProcessor(Socket socket, CommandServer.CommandListener l) {
        executor = Executors.newSingleThreadExecutor();
        this.socket = socket;
        listener = l;
    }

    void sendBusyAndClose() {
        Log.i(TAG, "S: cmd busy ...");
        // The busy line goes out through its own writer on the executor; the socket then stays
        // open 5 seconds before it is closed.
        executor.execute(() -> {
            try {
                PrintWriter writer = new PrintWriter(new BufferedWriter(
                        new OutputStreamWriter(socket.getOutputStream())), true);
                writer.println(MessageType.busy.name());
                writer.flush();
                Thread.sleep(5000);
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // shutdown lets the queued busy task finish but makes any later sendCommand throw
        // RejectedExecutionException.
        executor.shutdown();
    }

    void closeProcessor() {
        Log.i(TAG, "close() called");
        running = false;
        try {
            // Sends already queued on the executor still run after shutdown.
            executor.shutdown();
            thread.interrupt();
            if (writer != null) writer.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    boolean isRunning() {
        return running;
    }

    public void start() {
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        Log.i(TAG, "stop() called");
        running = false;
        // An interrupt does not unblock a socket readLine, so the loop ends only when the next
        // line or end of stream arrives.
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void run() {
        String msg;
        try {
            running = true;
            writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            while (running) {
                try {
                    msg = reader.readLine();
                    Log.i(TAG, "recv msg: " + msg);
                    if (msg == null) {
                        running = false;
                    } else {
                        // With no listener, every line, close and cancel included, is read and
                        // dropped.
                        if (listener != null) {
                            if (msg.startsWith(MessageType.connect.name())) {
                                String[] splits = msg.split("#:#");
                                // For "connect#:#H#:#TV#:#1" splits[3] is "1", so the host is
                                // tagged; a non-numeric fourth field throws NumberFormatException,
                                // caught below, which ends the session.
                                if (splits.length >= 4 && Integer.parseInt(splits[3]) == 1) {
                                    InetSocketAddress remoteSocketAddress = (InetSocketAddress) socket.getRemoteSocketAddress();
                                    String host = remoteSocketAddress.getAddress().toString().replace("/", "");
                                    CommandServer.getInstance().setSourceType(host, 1);
                                }
                                listener.onCommand(msg);
                            } else if (msg.startsWith(MessageType.close.name())) {
                                running = false;
                            } else if (msg.startsWith(MessageType.cancel.name())) {
                                running = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading or handling a line ends the loop and closes the
                    // reader.
                    Log.i(TAG, "run() Exception: " + e.getMessage());
                    running = false;
                    reader.close();
                }
            }
            Log.i(TAG, "exit thread");
            // Runs on the reading thread, so the session is torn down however the loop ended.
            closeProcessor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void sendCommand(final String cmd) {
        Log.i(TAG, "sendCommand() cmd = [" + cmd + "]");
        executor.execute(() -> {
            try {
                // Lines sent before run() creates the writer are skipped without notice.
                if (writer != null && !writer.checkError()) {
                    writer.println(cmd);
                    writer.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

}
