package com.fenvinia.net;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.os.Looper;

import com.fenvinia.service.BootService;
import com.fenvinia.settings.Setting;
import com.fenvinia.source.AacDataSource;
import com.fenvinia.tv.activity.PlayExActivity;
import com.fenvinia.util.BroadcastHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The three stream receivers that BootService starts, fed on loopback as a sender feeds them.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BootService> service;

    @Before
    public void startBootService() {
        Setting.get().setAnnounceGroup("127.0.0.1");
        service = Robolectric.buildService(BootService.class, BootService.createIntent(app)).create().startCommand(0, 1);
    }

    @After
    public void stopBootService() {
        service.destroy();
    }

    @Test
    public void androidSenderStreamPlaysOnTheMirrorScreenThroughRotationUntilItBreaksOff() throws Exception {
        List<String> sizeChanges = listen("com.fenvinia.video.size.change");
        try (Socket command = new Socket("127.0.0.1", 40005)) {
            // The Android sender says so when it connects (type 1); its video then comes with headers.
            command.getOutputStream().write("connect#:#sender-1#:#Phone#:#1\n".getBytes());
            await(() -> CommandServer.getInstance().getSourceType("127.0.0.1") == 1);
        }
        try (Socket video = new Socket("127.0.0.1", 40002)) {
            OutputStream out = video.getOutputStream();
            out.write(packet(1, 20));
            out.write(packet(2, 8));
            out.write(packet(3, 3000));
            Intent intent = awaitStarted();
            assertTrue(intent.getDataString(), intent.getDataString().matches("pc264:0:127\\.0\\.0\\.1:1"));
            ActivityController<PlayExActivity> screen = Robolectric.buildActivity(PlayExActivity.class, intent).setup();

            // A rotation: the sender rebuilds its encoder and sends a new SPS. The source reads that
            // header only once the player has pulled all three payloads before it.
            out.write(packet(1, 20));
            await(() -> sizeChanges.contains("127.0.0.1"));

            // The restarted player plays on; the sender breaks off in the middle of a frame.
            out.write(packet(3, 3000), 0, 1000);
            video.close();
            await(() -> screen.get().isFinishing());
            screen.destroy();
        }
    }

    @Test
    public void rawSenderThatDropsOffLeavesAndClosesTheMirrorScreen() throws Exception {
        List<String> exits = listen("sender.exit");
        try (Socket video = new Socket("127.0.0.1", 40002)) {
            video.getOutputStream().write(new byte[4096]);
            Intent intent = awaitStarted();
            assertTrue(intent.getDataString(), intent.getDataString().matches("pc264:0:127\\.0\\.0\\.1:-1"));
            ActivityController<PlayExActivity> screen = Robolectric.buildActivity(PlayExActivity.class, intent).setup();

            // A second sender while the screen is on top: its stream replaces the first one's
            // on the same screen, which the first one's shutdown does not close.
            try (Socket second = new Socket("127.0.0.1", 40002)) {
                second.getOutputStream().write(new byte[4096]);
                screen.newIntent(awaitStarted());
                Thread.sleep(500);
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(exits.isEmpty());
                assertFalse(screen.get().isFinishing());

                // The connection is reset, as a sender that goes away does.
                second.setSoLinger(true, 0);
                second.close();
                await(() -> exits.size() == 1 && screen.get().isFinishing());
                screen.destroy();
            }
        }
    }

    @Test
    @Config(shadows = PulledAac.class, instrumentedPackages = "com.fenvinia.source")
    public void aacStreamIsPlayedToItsEndAndThenReleased() throws Exception {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        try (Socket audio = new Socket("127.0.0.1", 40003)) {
            OutputStream out = audio.getOutputStream();
            for (int i = 0; i < 20; i++) {
                byte[] frame = adtsFrame(200);
                Arrays.fill(frame, 7, frame.length, (byte) i);
                sent.write(frame);
                out.write(frame);
            }
            // The player reads to the end of the stream, then stops and closes the connection.
            endAndAwaitClose(audio);
        }
        // The player got every byte, in the order sent.
        synchronized (PulledAac.pulled) {
            assertArrayEquals(sent.toByteArray(), PulledAac.pulled.toByteArray());
        }
    }

    /** The AAC stream's source: what it hands the player is kept, in order. */
    @Implements(AacDataSource.class)
    public static class PulledAac {
        static final ByteArrayOutputStream pulled = new ByteArrayOutputStream();
        @RealObject
        private AacDataSource source;

        @Implementation
        protected int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
            int read = reflector(Reader.class, source).readAt(position, buffer, offset, size);
            if (read > 0) {
                synchronized (pulled) {
                    pulled.write(buffer, offset, read);
                }
            }
            return read;
        }

        @ForType(AacDataSource.class)
        interface Reader {
            @Direct
            int readAt(long position, byte[] buffer, int offset, int size) throws IOException;
        }
    }

    @Test
    public void pcmStreamsOfSendersOneAfterAnotherAreWrittenAsTheyCameToA44kStereo16BitTrack() throws Exception {
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        List<AudioFormat> formats = new ArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            synchronized (written) {
                written.write(data, 0, data.length);
                formats.add(format);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        byte[] pcm = new byte[3000];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) i;
        }
        // A second sender is played too, once the first one's session has ended.
        for (int sender = 1; sender <= 2; sender++) {
            int heard = sender * pcm.length;
            try (Socket socket = new Socket("127.0.0.1", 40004)) {
                socket.getOutputStream().write(pcm);
                await(() -> {
                    synchronized (written) {
                        return written.size() >= heard;
                    }
                });
                // The sender ends its stream; the TV ends the session and closes the connection.
                endAndAwaitClose(socket);
            }
            // The session ends just after its connection is closed; the next sender comes later.
            Thread.sleep(300);
        }
        ShadowAudioTrack.removeAudioDataListener(listener);
        synchronized (written) {
            byte[] twice = new byte[2 * pcm.length];
            System.arraycopy(pcm, 0, twice, 0, pcm.length);
            System.arraycopy(pcm, 0, twice, pcm.length, pcm.length);
            assertArrayEquals(twice, written.toByteArray());
            AudioFormat format = formats.get(0);
            assertEquals(44100, format.getSampleRate());
            assertEquals(2, format.getChannelCount());
            assertEquals(AudioFormat.ENCODING_PCM_16BIT, format.getEncoding());
        }
    }

    /** A packet as the Android sender writes it: 32-byte header (length, time, type), then the payload. */
    private static byte[] packet(int type, int length) {
        ByteBuffer packet = ByteBuffer.allocate(32 + length);
        packet.putInt(length).putInt(40).putInt(type);
        return packet.array();
    }

    /** An ADTS frame of AAC LC, 44.1 kHz stereo, with a silent payload. */
    private static byte[] adtsFrame(int length) {
        byte[] frame = new byte[length];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[2] = (byte) 0x50;
        frame[3] = (byte) (0x80 | (length >> 11));
        frame[4] = (byte) (length >> 3);
        frame[5] = (byte) (((length & 7) << 5) | 0x1F);
        frame[6] = (byte) 0xFC;
        return frame;
    }

    private List<String> listen(String action) {
        List<String> received = new ArrayList<>();
        BroadcastHelper.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(String.valueOf(intent.getStringExtra("extra")));
            }
        }, new IntentFilter(action));
        return received;
    }

    /** The mirror screen that VideoReceiver asked for; other screens started meanwhile are passed over. */
    private Intent awaitStarted() throws Exception {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (PlayExActivity.class.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Ends the sender's stream and waits until the TV closes the connection. */
    private static void endAndAwaitClose(Socket socket) throws Exception {
        socket.shutdownOutput();
        socket.setSoTimeout(20);
        await(() -> {
            try {
                return socket.getInputStream().read() == -1;
            } catch (SocketTimeoutException e) {
                return false;
            }
        });
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void androidSenderThatStopsBetweenFramesEndsTheMirrorScreen() throws Exception {
        try (Socket command = new Socket("127.0.0.1", 40005)) {
            command.getOutputStream().write("connect#:#sender-1#:#Phone#:#1\n".getBytes());
            await(() -> CommandServer.getInstance().getSourceType("127.0.0.1") == 1);
        }
        try (Socket video = new Socket("127.0.0.1", 40002)) {
            video.getOutputStream().write(packet(1, 20));
            ActivityController<PlayExActivity> screen = Robolectric.buildActivity(PlayExActivity.class, awaitStarted()).setup();
            video.close();
            await(() -> screen.get().isFinishing());
            screen.destroy();
        }
    }
}
