/*
 * Listens for device announcements over UDP multicast on a background thread and keeps
 * SinkManager's sink list in step with them. Each datagram is decoded as UTF-8, and those that
 * contain the castcode marker are split on "#:#". Each such datagram becomes either a new Sink or,
 * when the sender reports itself offline, a removal. Each change is announced with an
 * "update.sink" broadcast. start() sets context and currentCode, which handleMessage needs, before
 * the thread runs.
 */
package com.fenvinia.net;

import android.content.Context;
import android.util.Log;

import com.fenvinia.sink.Sink;
import com.fenvinia.sink.SinkManager;
import com.fenvinia.util.BroadcastHelper;
import com.fenvinia.util.DeviceUtils;

import java.net.DatagramPacket;
import java.nio.charset.Charset;

/**
 * 接收pc发送来的编码信息
 */
public class CodeReceiver implements Runnable {

    private static final String TAG = "CodeReceiver";
    private Thread thread;
    private volatile boolean running = false;
    private Context context;
    //单例实现
    private volatile static CodeReceiver instance;

    /**
     * Not locked, so two threads calling this at once can each build an instance.
     */
    public static CodeReceiver getInstance() {
        if (instance == null) {
            instance = new CodeReceiver();
        }
        return instance;
    }

    private MulticastClient udpHelper = new MulticastClient();
    private String currentCode;

    public void start(Context context) {
        this.context = context;
        // A null code becomes "unknown" so handleMessage can call equals on it.
        currentCode = DeviceUtils.getDeviceCode();
        if (currentCode == null) {
            currentCode = "unknown";
        }
        thread = new Thread(instance);
        thread.setName("CodeReceiver");
        thread.start();
    }

    public void refreshCode() {
        // Unlike start(), a null here is kept; handleMessage then throws on equals and run() drops
        // that packet.
        currentCode = DeviceUtils.getDeviceCode();
    }

    @Override
    public void run() {
        udpHelper.join();
        // Datagrams longer than 256 bytes are cut to the buffer size; a new packet each loop
        // resets the length to the full buffer.
        byte[] buffer = new byte[256];
        running = true;
        while (running) {
            try {
                DatagramPacket dgp = new DatagramPacket(buffer, buffer.length);
                udpHelper.receive(dgp);
                String msg = new String(dgp.getData(), 0, dgp.getLength(), Charset.forName("UTF-8")).trim();
                if (msg.contains("#:#castcode#:#")) {
                    parseMessage(msg, dgp.getAddress().getHostAddress());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        udpHelper.leave();
    }

    private void parseMessage(String str, String address) {
        // For a CodeSender message "#:#castcode#:#C#:#N#:#1#:#0#:#1#:#1#:#" the split gives ["",
        // "castcode", "C", "N", "1", "0", "1", "1"]: the leading empty field puts the code at
        // index 2 and the name at 3, and trailing empty strings are dropped.
        String[] splits = str.split("#:#");
        if (splits.length < 4) {
            //格式错误
            return;
        }
        //字段缺失时保留默认值，投屏状态默认为1
        String name = splits[3], code = splits[2];
        boolean isAmlogic = false, castCodeOpen = true, iscasting = true, isOffline = false;
        // Fields are read in order, so if only six fields arrived, indices 4 and 5 are parsed,
        // index 6 throws, and iscasting and isOffline keep their defaults.
        try {
            isAmlogic = "1".equals(splits[4]);
            castCodeOpen = "1".equals(splits[5]);
            iscasting = "1".equals(splits[6]);
            // Offline means "0" in the eighth field, so a message with "1" there is treated as
            // online.
            isOffline = "0".equals(splits[7]);
        } catch (Exception ex) {
            Log.e(TAG, "parseMessage: ex " + ex.getMessage() + "[" + splits.length + "]" + str);
        }
        handleMessage(address, code, name, isAmlogic, castCodeOpen, iscasting ? 1 : 2, isOffline);
    }

    public void handleMessage(String address, String code, String hostName, boolean isAmlogic, boolean castCodeOpen, int iscasting, boolean isOffline) {
        //移除离线设备
        if (isOffline) {
            // An offline message returns before the expiry sweep below.
            SinkManager.getInstance().removeByHost(address);
            BroadcastHelper.sendUpdate(context, "update.sink");
            return;
        }
        //判断广播是否是自己发送的
        if (!currentCode.equals(address)) {
            Sink sink = new Sink(code.trim(), hostName.trim(), address.trim(), isAmlogic, castCodeOpen, iscasting, false);
            if (SinkManager.getInstance().addSink(sink)) {
                BroadcastHelper.sendUpdate(context, "update.sink", sink);
            }
        }
        //移除过期码
        if (SinkManager.getInstance().removeExpired()) {
            BroadcastHelper.sendUpdate(context, "update.sink");
        }
    }

    public void stop() {
        Log.d(TAG, "stop() called");
        running = false;
        instance = null;
        if (thread != null) {
            thread.interrupt();
        }
        // An interrupt does not end a blocked receive; closing the socket does.
        udpHelper.leave();
    }

}
