/*
 * Announces this device on the network every three seconds from a background thread. Each round
 * builds a "#:#"-delimited UTF-8 message from the current settings and sends it through the
 * multicast helper. It then sends the same bytes as a directed broadcast to port 40002 on each up,
 * non-loopback interface. Broadcast addresses are gathered once into a list that broadcast() and
 * collectBroadcastAddresses() share. ready starts at '0' and the constructor sets it to '1', so
 * buildCodeMessage, an instance method, always writes '1'.
 */
package com.fenvinia.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.fenvinia.settings.Setting;
import com.fenvinia.util.DeviceUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

/**
 * 发送本机的编码信息
 */
public final class CodeSender implements Runnable {

    private static final String TAG = "CodeSender";
    /**
     * Read once when the class is initialized; later changes to the discoverable setting are not
     * picked up by this field.
     */
    private static final char discoverable = Setting.get().isDiscoverable() ? '1' : '0';
    //单例实现
    private volatile static CodeSender instance;
    private static char ready = '0';
    private final static char CHAR_ONE = '1';
    private MulticastClient udpHelper;
    private volatile boolean running;
    /**
     * Filled lazily by broadcast() and reused for every later round; it is never cleared, so
     * addresses that change after the first fill are not picked up.
     */
    private List<InetAddress> broadcastAddresses = new ArrayList<>();
    public static final String BOOT_COMPLETED_MSG = "#:#CAST.BOOT_COMPLETED#:#";
    public static final String CASTING_START_MSG = "#:#CAST.CASTING_START#:#";
    public static final String CASTING_STOP_MSG = "#:#CAST.CASTING_STOP#:#";

    private final static Object LOCK = new Object();
    private Thread thread;

    public static CodeSender getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new CodeSender();
                }
            }
        }
        return instance;
    }

    private CodeSender() {
        udpHelper = new MulticastClient();

        ready = CHAR_ONE;
    }

    public static String buildInfoMessage() {
        // CHAR_ONE is appended as a character, so a name "TV" and id "7" give "TV#:#7#:#1".
        return Setting.get().getName() + "#:#" + DeviceUtils.getDeviceId() + "#:#" + CHAR_ONE;
    }

    public void onMessage(String message) {

    }

    private List<InetAddress> collectBroadcastAddresses() throws SocketException {
        Enumeration<NetworkInterface> it = NetworkInterface.getNetworkInterfaces();
        while (it.hasMoreElements()) {
            NetworkInterface networkInterface = it.nextElement();
            if (networkInterface.isLoopback())
                continue;
            if (!networkInterface.isUp())
                continue;
            // Both branches keep each non-null broadcast address, and the stream form needs API
            // level 24; IPv6 addresses have no broadcast address and drop out as null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                networkInterface.getInterfaceAddresses()
                        .stream()
                        .map(i -> i.getBroadcast())
                        .filter(Objects::nonNull)
                        .forEach(broadcastAddresses::add);
            } else {
                List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                for (InterfaceAddress address : interfaceAddresses) {
                    InetAddress a = address.getBroadcast();
                    if (a != null) broadcastAddresses.add(a);
                }
            }

        }
        // Appends to the field rather than to a fresh list, which is why broadcast() calls it only
        // while the list is empty.
        return broadcastAddresses;
    }

    public byte[] buildCodeMessage() {
        StringBuilder sb = new StringBuilder();
        // With cast code "1234" and name "TV", and discoverable off, the result is
        // "#:#castcode#:#1234#:#TV#:#1#:#0#:#1#:#1#:#"; CodeReceiver's split puts the code at
        // index 2 and the name at 3.
        sb.append("#:#castcode#:#");
        sb.append(Setting.get().getCastCode());
        sb.append("#:#");
        sb.append(Setting.get().getName());
        sb.append("#:#");
        sb.append(ready);//this is ready
        sb.append("#:#");
        sb.append(discoverable);//codeOpened
        sb.append("#:#");

        sb.append('1');//isCasting or not
        sb.append("#:#");
        sb.append('1');
        sb.append("#:#");
        return sb.toString().getBytes(Charset.forName("UTF-8"));
    }

    public void start() {
        Log.d(TAG, "start() called");
        // Ends any previous loop first: the interrupt cuts its sleep short, and the join waits up
        // to one second for it to leave the group before the new thread sets running back to true.
        if (thread != null) {
            running = false;
            thread.interrupt();
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        thread = new Thread(instance);
        thread.setName("CodeSender");
        thread.start();
    }


    public void stop() {
        Log.d(TAG, "stop() called");
        // No interrupt here, so a loop in its sleep wakes, sends one more round, then sees running
        // false and leaves the group.
        running = false;
        instance = null;
    }

    @Override
    public void run() {
        // Sleeping first means the first announcement goes out three seconds after start; an
        // exception in any round is logged and the loop carries on.
        running = true;
        udpHelper.join();
        byte[] buffer;
        while (running) {
            try {
                Thread.sleep(3000);
                buffer = buildCodeMessage();
                udpHelper.send(buffer);
                broadcast(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        udpHelper.leave();
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // False when there is no active network.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    private void broadcast(byte[] buffer) {
        try {
            // Announcements pointed at this machine get no directed broadcasts.
            if (InetAddress.getByName(Setting.get().getAnnounceGroup()).isLoopbackAddress()) return;
            // If no broadcast address was found, collection is retried on the next round; an
            // IOException from one address skips the remaining ones for this round.
            if (broadcastAddresses.size() == 0) {
                collectBroadcastAddresses();
            }
            for (InetAddress broadcast : broadcastAddresses) {
                sendPacket(buffer, broadcast);
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void sendPacket(byte[] buf, InetAddress address) throws IOException {
        // A fresh socket per packet, closed in finally even when send fails; setBroadcast is
        // required before sending to a broadcast address.
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setBroadcast(true);
            DatagramPacket packet = new DatagramPacket(buf, buf.length, address, 40002);
            socket.send(packet);
        } finally {
            socket.close();
        }
    }

}
