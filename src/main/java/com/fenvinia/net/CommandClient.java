/*
 * Opens one TCP command session to a sink at host, port 40005, and reports its replies to a
 * listener. start() runs the connect-and-read loop on its own thread, plus a watchdog thread that
 * calls stop() after 16 seconds. The read loop sends the connect line, then dispatches each reply
 * by prefix. An accept reply stores the receiver id it carries, while refuse, busy and error,
 * including a failed connect, end the session. The close and cancel lines go through a
 * single-thread executor, so they keep their order and stop once stop() shuts it down.
 */
package com.fenvinia.net;

import android.content.Context;
import android.util.Log;

import com.fenvinia.settings.Setting;
import com.fenvinia.sink.MessageType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 和sink端连接发送指令的类
 */
public class CommandClient implements Runnable {

    private static final String TAG = "CommandClient";
    private CommandClientListener listener;
    private String host;
    private volatile boolean running;
    private Socket socket;
    private ExecutorService executor;
    private PrintWriter writer;
    private Thread thread;

    public CommandClient(Context context, String host) {
        executor = Executors.newSingleThreadExecutor();
        this.host = host;
    }

    private void sendCommand(MessageType mt) {
        try {
            // 0x01 is concatenated as the int 1, so the line reads like "connect#:#H#:#TV#:#1",
            // with H the hardware address; CommandProcessor checks that fourth field for 1.
            String cmd = mt.name() + "#:#" + Setting.get().getHwaddr() + "#:#" + Setting.get().getName() + "#:#" + 0x01;
            Log.v(TAG, "send :  " + cmd);
            // Before the socket connects, writer is null; the exception is caught and logged and
            // the line is lost.
            writer.println(cmd);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendConnect() {
        sendCommand(MessageType.connect);
    }


    public void endSession() {
        Log.v(TAG, "end() ");
        running = false;
        listener = null;
        // The listener is cleared first so no further callbacks fire. The close command goes
        // through the single-thread executor, after any command already queued; a session that
        // stop() (the watchdog) has ended sends nothing more.
        if (!executor.isShutdown()) executor.execute(() -> sendCommand(MessageType.close));
    }

    public String getHost() {
        return host;
    }

    public boolean isRunning() {
        Log.d(TAG, "isRunning()  " + running);
        return running;
    }

    public void start() {
        Log.v(TAG, "start() called");
        running = true;
        thread = new Thread(this);
        thread.setName("CommandClient");
        thread.start();

        new Thread(() -> {
            try {
                // Not tied to session state: a session still in progress is stopped 16 seconds
                // after start.
                Thread.sleep(16000);
            } catch (InterruptedException e) {

            }
            stop();
        }).start();
    }

    public void stop() {
        Log.v(TAG, "stop() ");
        // Shutting the executor first stops endSession and cancel from queuing more lines; the
        // steps share one try, so the first that fails (for example writer still null before
        // connect) skips the rest.
        executor.shutdown();
        running = false;
        listener = null;
        try {
            writer.close();
            socket.shutdownInput();
            socket.shutdownOutput();
            // Closing the socket makes a blocked readLine throw; run() then passes "error" to
            // handleReply, which does nothing because listener is already null.
            socket.close();
            thread.interrupt();
        } catch (Exception e) {
            Log.v(TAG, "stop() Exception " + e.getMessage());
        }
    }

    @Override
    public void run() {
        String msg;
        try {
            socket = new Socket();
            socket.setTcpNoDelay(true);
            // Connect waits at most 7 seconds; a timeout or refusal lands in the catch and is
            // reported as error.
            socket.connect(new InetSocketAddress(host, 40005), 7000);
            // onConnected fires before writer is created.
            if (listener != null) {
                //连接成功
                listener.onConnected();
            }
            writer = new PrintWriter(new BufferedWriter(
                    new OutputStreamWriter(socket.getOutputStream())), true);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            sendConnect();
            while (running) {
                msg = reader.readLine();
                Log.v(TAG, "recv msg: " + msg);
                // A null line means the sink closed the stream; the loop ends without calling the
                // listener.
                if (msg == null) {
                    running = false;
                } else {
                    handleReply(msg);
                }
            }
        } catch (Exception e) {
            Log.v(TAG, "run() exit");
            handleReply(MessageType.error.name());
            e.printStackTrace();
        } finally {
            running = false;
        }
    }

    private void handleReply(String msg) {
        // Once endSession or stop clears the listener, replies are ignored; replies with any other
        // prefix are ignored as well.
        if (listener == null) return;
        if (msg.startsWith(MessageType.accept.name())) {
            listener.onAccept();
            processAccept(msg);
        } else if (msg.startsWith(MessageType.refuse.name())) {
            listener.onRefuse();
            endSession();
        } else if (msg.startsWith(MessageType.busy.name())) {
            listener.onBusy();
            endSession();
        } else if (msg.startsWith(MessageType.error.name())) {
            listener.onError();
            endSession();
        }
    }

    public void setListener(CommandClientListener listener) {
        this.listener = listener;
    }

    /**
     * The cancel line is sent only while the session still runs. endSession then queues the close
     * line after it. After stop() nothing is sent.
     */
    public void cancel() {
        if (executor.isShutdown()) return;
        executor.execute(() -> {
            if (running) sendCommand(MessageType.cancel);
            endSession();
        });
    }

    private void processAccept(String msg) {
        Log.v(TAG, "processAccept() called with: msg = [" + msg + "]");
        String[] splits = msg.split("#:#");
        if (splits.length != 2) return;
        // Only a reply with exactly two fields and an all-digit second one is stored:
        // "accept#:#42" adds "42", while "accept" alone or "accept#:#4a" is ignored.
        boolean b = splits[1].matches("\\d+");
        if (b) Setting.get().addAcceptReceiver(splits[1]);
    }

    public interface CommandClientListener {
        void onError();

        void onRefuse();

        void onBusy();

        void onAccept();

        void onConnected();
    }
}
