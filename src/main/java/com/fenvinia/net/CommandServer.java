package com.fenvinia.net;

import android.util.Log;

import com.fenvinia.settings.Setting;
import com.fenvinia.sink.MessageType;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * 接受发送过来的指令并返回
 */
public class CommandServer implements Runnable {

    private static final String TAG = "CommandServer";

    //单例实现
    private volatile static CommandServer instance;
    private final static Object LOCK = new Object();
    private ServerSocket serverSocket;
    private volatile boolean running;

    private Thread thread;
    private CommandProcessor currentProcessor;

    /**
     * Source type per remote host address, kept until the process ends. Unknown hosts read as -1.
     */
    private Map<String, Integer> sourceTypes = new HashMap<>();
    private CommandListener listener;

    private void sendToClient(String cmd) {
        if (currentProcessor != null) {
            currentProcessor.sendCommand(cmd);
        }
    }

    public interface CommandListener {
        void onCommand(String msg);
    }

    public static CommandServer getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new CommandServer();
                }
            }
        }
        return instance;
    }

    /**
     * Singleton listener on port 40005 that keeps at most one working CommandProcessor.
     * Reuse-address allows rebinding right after a previous instance closed.
     */
    private CommandServer() {
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(40005));
            Log.d(TAG, "S: cmd wait at 40005");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopClient() {
        Log.d(TAG, "stopClient() called");
        if (currentProcessor != null) {
            currentProcessor.stop();
        }
    }

    public void onCommandEvent(MessageType event) {
        sendToClient(":" + event.name() + ":");
    }

    public void setListener(CommandListener l) {
        listener = l;
    }

    public void start() {
        Log.d(TAG, "start() called");
        thread = new Thread(instance);
        thread.setName("CommandServer");
        thread.start();
    }

    public void stop() {
        Log.d(TAG, "stop() called");
        running = false;
        try {
            closeClient();
            serverSocket.close();
            thread.interrupt();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Clearing the instance makes the next getInstance() bind the port again.
            instance = null;
        }
    }

    @Override
    public void run() {
        running = true;
        CommandProcessor processor;
        Socket socket;
        long lastAccept = 0;
        long time;
        while (running) {
            try {
                if (!serverSocket.isBound()) serverSocket.bind(new InetSocketAddress(40005));
                socket = serverSocket.accept();
                Log.d(TAG, "S: cmd accept...");
                time = System.currentTimeMillis();
                // A session older than 13 s is stopped before the busy check. stop() clears its
                // running flag at once, so the check below treats it as free. Example: a second
                // accept 5 s after the first gets busy, one at 14 s replaces it. lastAccept starts
                // at 0, so the first accept always passes.
                if ((time - lastAccept) > 13000) stopClient();
                if (currentProcessor != null && currentProcessor.isRunning()) {
                    //连接正在工作中，通知来源设备正忙
                    processor = new CommandProcessor(socket, null);
                    processor.sendBusyAndClose();
                } else {
                    // The previous socket is closed before its processor is replaced.
                    closeClient();
                    currentProcessor = new CommandProcessor(socket, listener);
                    currentProcessor.start();
                    // Updated only when a session is taken, so busy rejections do not extend the
                    // 13 s window.
                    lastAccept = System.currentTimeMillis();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (!serverSocket.isBound()) running = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //同意连接，可附带投屏码
    public void sendAccept(boolean withCode) {
        // With the code the reply is "accept#:#<castCode>". CommandClient stores it only if the
        // code is all digits.
        if (withCode) {
            sendToClient(MessageType.accept.name() + "#:#" + Setting.get().getCastCode());
        } else {
            sendToClient(MessageType.accept.name());
        }
    }

    public void sendRefuse() {
        sendToClient(MessageType.refuse.name());
        stopClient();
    }

    public void closeClient() {
        Log.d(TAG, "closeClient() called");
        if (currentProcessor != null) {
            currentProcessor.closeProcessor();
        }
    }

    public void setSourceType(final String host, final int type) {
        Log.d(TAG, "setSourceType()   host = [" + host + "], type = [" + type + "]");
        sourceTypes.put(host, type);
    }

    public int getSourceType(String host) {
        Integer type = sourceTypes.get(host);
        if (type == null) {
            return -1;
        } else {
            return type;
        }
    }

}
