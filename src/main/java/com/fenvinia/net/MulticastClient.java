package com.fenvinia.net;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.fenvinia.RenderApplication;
import com.fenvinia.settings.Setting;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MulticastClient {

    private WifiManager.MulticastLock multicastLock;
    private MulticastSocket socket;
    private MulticastSocket sendSocket;
    private InetAddress group;

    public void join() {
        Context context = RenderApplication.getInstance().getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // Android may filter incoming multicast unless a MulticastLock is held. It is acquired
            // before joining and released in leave().
            multicastLock = wifiManager.createMulticastLock("multicast.lock");
            multicastLock.acquire();
        }
        try {
            group = InetAddress.getByName(Setting.get().getAnnounceGroup());
            // A group on this machine (loopback) is plain unicast, which only one socket on 40002
            // receives: there only receive() listens on 40002, and send() goes out of another port.
            // Either opens its socket anew, as a socket of an earlier join may be closed.
            if (!group.isMulticastAddress()) {
                socket = null;
                sendSocket = null;
                return;
            }
            socket = new MulticastSocket(40002);
            // true disables loopback, so this socket does not receive its own datagrams.
            socket.setLoopbackMode(true);
            socket.joinGroup(group);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * May be called again, also from two threads at once: a socket already closed and a lock already
     * released are left alone.
     */
    public synchronized void leave() {
        if (socket != null && !socket.isClosed()) {
            try {
                if (group.isMulticastAddress()) socket.leaveGroup(group);
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket.close();
        }
        if (sendSocket != null && !sendSocket.isClosed()) {
            sendSocket.close();
        }
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
    }

    public void send(byte[] buf) {
        MulticastSocket out = socket;
        if (group != null && !group.isMulticastAddress()) {
            if (sendSocket == null) sendSocket = open(0);
            out = sendSocket;
        }
        if (out == null) return;
        try {
            // Sent to the group on port 40002, the same port this socket listens on.
            DatagramPacket packet = new DatagramPacket(buf, buf.length, group, 40002);
            out.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public DatagramPacket receive(DatagramPacket packet) {
        if (socket == null && group != null && !group.isMulticastAddress()) socket = open(40002);
        if (socket != null) {
            try {
                socket.receive(packet);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns the same packet object. If the receive fails, its contents are left unchanged.
        return packet;
    }

    private static MulticastSocket open(int port) {
        try {
            return new MulticastSocket(port);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
