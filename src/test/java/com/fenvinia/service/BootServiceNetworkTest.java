package com.fenvinia.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvinia.R;
import com.fenvinia.settings.Setting;
import com.fenvinia.sink.Sink;
import com.fenvinia.sink.SinkManager;
import com.fenvinia.tv.activity.AlertActivity;
import com.fenvinia.util.BroadcastHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What BootService does on the network, on loopback: the connect handshake on 40005 (and its
 * prompt), the heartbeat echo on 40006, announcements into the sink list, DNS-SD registrations and
 * device updates. BootService is started as at boot, through RestarterBroadcastReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class BootServiceNetworkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BootService> service;

    @Before
    public void bootStartsBootService() {
        Setting.get().setAnnounceGroup("127.0.0.1");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(BootService.class, start).create().startCommand(0, 1);
    }

    @After
    public void stopBootService() {
        service.destroy();
    }

    @Test
    public void unknownSenderIsAskedThenAcceptedWithCodeAndKnownAfterwards() throws Exception {
        String accepted = "accept#:#" + Setting.get().getCastCode();
        try (Sender phone = new Sender()) {
            phone.send("connect#:#phone-1#:#Pixel#:#1");
            Intent ask = awaitStartedActivity();
            assertEquals(AlertActivity.class.getName(), ask.getComponent().getClassName());
            assertEquals("phone-1", ask.getStringExtra("id"));
            AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, ask).setup().get();
            assertEquals("Pixel " + alert.getString(R.string.request_mirror),
                    ((TextView) alert.findViewById(R.id.content)).getText().toString());

            alert.findViewById(R.id.accept).performClick();
            assertEquals(accepted, phone.read());
            assertTrue(alert.isFinishing());
            assertTrue(Setting.get().isAcceptSender("phone-1"));
            phone.send("close");
            assertNull(phone.read());
        }
        // Known now: accepted at once, without a prompt.
        assertEquals(accepted, askServed("connect#:#phone-1#:#Pixel#:#1"));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void promptRejectAndSilenceRefuseWhileRejectOnceAcceptsWithoutRemembering() throws Exception {
        assertEquals("refuse", answerPrompt("phone-2", R.id.reject));
        // No answer: the prompt refuses on its own after 13 s.
        assertEquals("refuse", answerPrompt("phone-3", 0));
        assertEquals("accept", answerPrompt("phone-4", R.id.reject_once));
        assertFalse(Setting.get().isAcceptSender("phone-2"));
        assertFalse(Setting.get().isAcceptSender("phone-4"));
    }

    @Test
    public void oneSessionAtATimeMalformedLinesIgnoredCancelEndsTheSession() throws Exception {
        Setting.get().addAcceptSender("phone-5");
        String accepted = "accept#:#" + Setting.get().getCastCode();
        try (Sender first = new Sender()) {
            first.send("connect#:#phone-5");
            first.send("hello");
            assertEquals(accepted, first.ask("connect#:#phone-5#:#Pixel#:#1"));
            idle();
            assertNull(shadowOf(app).getNextStartedActivity());

            try (Sender second = new Sender()) {
                assertEquals("busy", second.read());
            }
            first.send("cancel");
            assertEquals(accepted, askServed("connect#:#phone-5#:#Pixel#:#1"));
        }
    }

    @Test
    public void heartbeatByteIsEchoed() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 40006)) {
            socket.setSoTimeout(5000);
            socket.getOutputStream().write(100);
            assertEquals(100, socket.getInputStream().read());
        }
    }

    @Test
    public void announcementsOfOtherDevicesFillTheSinkListUntilOfflineOrExpired() throws Exception {
        List<Sink> sinks = SinkManager.getInstance().getSinks();
        sinks.clear();
        List<Sink> updates = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add((Sink) intent.getSerializableExtra("sink"));
            }
        }, new IntentFilter(SinkManager.UPDATE_SINK_ACTION));
        // The home screen's start command restarts the announcements, here after the first one
        // (3 s in): they go on, and the announce port stays heard.
        Thread.sleep(4000);
        service.withIntent(new Intent(app, BootService.class).putExtra("cmd", BootService.CMD_START)).startCommand(0, 2);
        try (DatagramSocket group = new DatagramSocket(null)) {
            // Bound to the group's own address, this socket takes what is sent there.
            group.setReuseAddress(true);
            group.bind(new InetSocketAddress("127.0.0.1", 40002));
            group.setSoTimeout(5000);
            DatagramPacket packet = new DatagramPacket(new byte[256], 256);
            group.receive(packet);
            assertTrue(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).startsWith("#:#castcode#:#"));
        }

        // This TV's own address (127.0.0.1 on loopback) is skipped; a second instance is heard.
        announce("127.0.0.1", "#:#castcode#:#111111#:#This TV#:#1#:#1#:#1#:#1#:#");
        announce("127.0.0.2", "#:#castcode#:#222222#:#Other TV#:#1#:#1#:#1#:#1#:#");
        await(() -> updates.size() == 1);
        assertEquals(1, sinks.size());
        assertEquals("127.0.0.2", sinks.get(0).getHost());
        assertEquals("Other TV", sinks.get(0).getName());
        assertEquals("222222", sinks.get(0).getCode());
        assertEquals("Other TV", updates.get(0).getName());

        announce("127.0.0.2", "#:#castcode#:#222222#:#Other TV#:#1#:#1#:#1#:#0#:#");
        await(() -> updates.size() == 2);
        assertTrue(sinks.isEmpty());

        announce("127.0.0.2", "#:#castcode#:#222222#:#Other TV#:#1#:#1#:#1#:#1#:#");
        await(() -> sinks.size() == 1);
        // Last heard 13 s ago: the next announcement of any device drops it.
        sinks.get(0).setUpdateTime(sinks.get(0).getUpdateTime() - 13_000);
        announce("127.0.0.3", "#:#castcode#:#333333#:#Third TV#:#1#:#1#:#1#:#1#:#");
        await(() -> SinkManager.getInstance().findByHost("127.0.0.3") != null
                && SinkManager.getInstance().findByHost("127.0.0.2") == null);
    }

    @Test
    public void dnssdRegistrationsFollowTheLocalBroadcasts() {
        String name = Setting.get().getName();
        ShadowNsdManager nsd = shadowOf(app.getSystemService(NsdManager.class));

        BroadcastHelper.send(app, BootService.ACTION_REG_AIRPLAY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NsdServiceInfo airplay = nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(info(name, "_airplay._tcp")));
        assertEquals(54180, airplay.getPort());
        assertEquals(Setting.get().getHwaddr(), text(airplay, "deviceid"));
        String raopName = Setting.get().getHwaddr().replace(":", "") + "@" + name;
        assertEquals(53180, nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(info(raopName, "_raop._tcp"))).getPort());

        BroadcastHelper.send(app, BootService.ACTION_UNREG_AIRPLAY);
        idle();
        assertNull(nsd.getRegistrationListener(info(name, "_airplay._tcp")));
        assertNull(nsd.getRegistrationListener(info(raopName, "_raop._tcp")));

        BroadcastHelper.send(app, BootService.ACTION_REG_CAST_SERVICE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        NsdServiceInfo cast = nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(info(name, "_xaircast._tcp")));
        assertEquals(123, cast.getPort());
        assertEquals(Setting.get().getCastCode(), text(cast, "code"));
    }

    @Test
    public void deviceUpdatesAreHeardWhileBootServiceRuns() {
        int before = deviceInfoLogs();
        DeviceUpdateRegistrar.sendUpdate(app);
        idle();
        assertEquals(before + 1, deviceInfoLogs());
    }

    /** Opens the prompt for an unknown sender, presses button (0: none, waits 13 s) and returns the reply. */
    private String answerPrompt(String id, int button) throws Exception {
        try (Sender phone = new Sender()) {
            phone.send("connect#:#" + id + "#:#Pixel#:#1");
            AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, awaitStartedActivity()).setup().get();
            if (button == 0) {
                for (int second = 0; second < 13; second++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                }
            } else {
                alert.findViewById(button).performClick();
            }
            assertTrue(alert.isFinishing());
            return phone.read();
        }
    }

    /** Asks on a new connection; a session that is just ending may still answer busy, so it asks again for up to 2 s. */
    private static String askServed(String line) throws Exception {
        for (int i = 0; ; i++) {
            try (Sender sender = new Sender()) {
                String reply = sender.ask(line);
                if (!"busy".equals(reply) || i == 40) {
                    return reply;
                }
            }
            Thread.sleep(50);
        }
    }

    private Intent awaitStartedActivity() throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no activity started");
    }

    /** Waits (at most 5 s) until done holds, running what background threads post to the main thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Sends an announcement to this TV's announce port as a device at address from would. */
    private static void announce(String from, String message) throws IOException {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(from, 0))) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 40002));
        }
    }

    private static NsdServiceInfo info(String name, String type) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(type);
        return info;
    }

    private static String text(NsdServiceInfo info, String key) {
        return new String(info.getAttributes().get(key), StandardCharsets.UTF_8);
    }

    private static int deviceInfoLogs() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BootService")) {
            if (item.msg.startsWith("devinfo")) {
                count++;
            }
        }
        return count;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A sender's command connection on 40005: lines out, lines in (a read waits at most 5 s). */
    private static class Sender implements Closeable {
        private final Socket socket = new Socket("127.0.0.1", 40005);
        private final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        private final PrintWriter out = new PrintWriter(socket.getOutputStream(), true);

        Sender() throws IOException {
            socket.setSoTimeout(5000);
        }

        void send(String line) {
            out.println(line);
        }

        String read() throws IOException {
            return in.readLine();
        }

        String ask(String line) throws IOException {
            send(line);
            return read();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
