package com.fenvinia.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.Surface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvinia.RenderApplication;
import com.fenvinia.net.VideoReceiver;
import com.fenvinia.notification.NotificationHelper;
import com.fenvinia.service.BootService;
import com.fenvinia.settings.Setting;
import com.fenvinia.sink.Sink;
import com.fenvinia.sink.SinkManager;
import com.fenvinia.tv.activity.AlertActivity;
import com.fenvinia.tv.activity.PlayExActivity;
import com.fenvinia.util.BroadcastHelper;
import com.solnero.app.MainActivity;
import com.solnero.app.R;
import com.solnero.app.ui.activity.CastCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone casts its screen and sound to a TV: ScreenService, started with the capture grant,
 * streams to the TV receiver (BootService) in the same process, on loopback. The capture device,
 * the H.264 encoder and the microphone are stand-ins: a grant whose projection allows all, an
 * encoder that turns each frame of the screen into a packet, a microphone giving steady sound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenServiceTest.ScreenEncoder.class, ScreenServiceTest.Microphone.class})
public class ScreenServiceTest {

    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce};
    private static final byte[] FRAME = {0, 0, 0, 1, 0x65, 1, 2, 3, 4, 5};

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MediaFormat> encoderFormats = Collections.synchronizedList(new ArrayList<>());
    private ServiceController<BootService> tv;
    private ServiceController<ScreenService> phone;

    @Before
    public void setUp() {
        Setting.get().setAnnounceGroup("127.0.0.1");
        Setting.get().setEncodeBitrate(3);
        SinkManager.getInstance().getSinks().clear();
        // The encoder reports the SPS and PPS of the size it was set up for.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        encoderFormats.add(format);
                        format.setByteBuffer("csd-0", ByteBuffer.wrap(SPS));
                        format.setByteBuffer("csd-1", ByteBuffer.wrap(PPS));
                    }
                }));
    }

    @After
    public void tearDown() {
        if (phone != null) {
            endService();
        }
        if (tv != null) {
            tv.destroy();
        }
    }

    @Test
    public void castByCodeStreamsScreenAndSoundToTheTvThroughRotationAndStopsOnTheButton() throws Exception {
        RenderApplication.setClsMain(MainActivity.class);
        Setting.get().setEncodeAudio(Setting.EncodeAudio.MIC);
        Setting.get().setAcceptSender(new HashSet<>(Collections.singleton(Setting.get().getHwaddr())));
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener tvSpeaker = (track, data, format) -> {
            synchronized (heard) {
                heard.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(tvSpeaker);

        // The TV knows the phone and accepts at once; the phone asks for the screen.
        CastCodeActivity screen = castByCode();
        Button cast = screen.findViewById(R.id.castButton);
        ShadowActivity.IntentForResult[] prompt = new ShadowActivity.IntentForResult[1];
        await(() -> (prompt[0] = shadowOf(screen).getNextStartedActivityForResult()) != null, 8000);
        shadowOf(screen).receiveResult(prompt[0].intent, Activity.RESULT_OK, grant());
        long started = System.currentTimeMillis();
        startService();
        assertEquals(screen.getString(R.string.cast_stop), cast.getText().toString());
        assertEquals(app.getString(com.fenvinia.R.string.session_running), shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(NotificationHelper.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TITLE));

        // The TV's mirror screen reads SPS, PPS, then frames, each after its 32-byte header.
        Intent mirror = awaitStarted(PlayExActivity.class);
        assertTrue(mirror.getDataString(), mirror.getDataString().matches("pc264:\\d+:127\\.0\\.0\\.1:1"));
        DataInputStream video = new DataInputStream(VideoReceiver.getInstance()
                .getInputStream(Integer.parseInt(mirror.getDataString().split(":")[1])));
        assertArrayEquals(SPS, readPacket(video, VideoEncoderThread.TYPE_CSD_0));
        assertArrayEquals(PPS, readPacket(video, VideoEncoderThread.TYPE_CSD_1));
        assertArrayEquals(FRAME, readPacket(video, VideoEncoderThread.TYPE_FRAME));
        assertArrayEquals(FRAME, readPacket(video, VideoEncoderThread.TYPE_FRAME));

        // The phone turns to landscape: the encoder is built again at the turned size and the TV
        // gets a new SPS and PPS on the same stream.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 9.8f, 0}).build());
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{9.8f, 0, 0}).build());
        idle();
        for (int frames = 0; readType(video) != VideoEncoderThread.TYPE_CSD_0; frames++) {
            assertTrue("no new SPS", frames < 100);
        }
        assertArrayEquals(PPS, readPacket(video, VideoEncoderThread.TYPE_CSD_1));
        assertArrayEquals(FRAME, readPacket(video, VideoEncoderThread.TYPE_FRAME));
        assertEquals(2, encoderFormats.size());
        assertSize(720, 1280, encoderFormats.get(0));
        assertSize(1280, 720, encoderFormats.get(1));
        assertEquals(3 * 1024 * 1024, encoderFormats.get(1).getInteger(MediaFormat.KEY_BIT_RATE));

        // The microphone is heard on the TV.
        await(() -> {
            synchronized (heard) {
                return heard.size() >= 8192;
            }
        }, 5000);
        ShadowAudioTrack.removeAudioDataListener(tvSpeaker);
        synchronized (heard) {
            for (byte b : heard.toByteArray()) {
                assertEquals(7, b);
            }
        }

        // A tap on the notification opens the main screen, which named itself when it was created.
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(NotificationHelper.NOTIFICATION_ID)
                .contentIntent.send();
        awaitStarted(MainActivity.class);

        // The TV answers the heartbeat: the session outlives the 9 s timeout.
        while (System.currentTimeMillis() - started < 11500) {
            assertNull(shadowOf(app).getNextStoppedService());
            Thread.sleep(100);
        }

        List<String> events = listen();
        cast.performClick();
        endService();
        assertEquals(Collections.singletonList(ScreenService.ACTION_STOPPED), events);
        assertEquals(screen.getString(R.string.cast_start), cast.getText().toString());
        assertNull(SinkManager.getInstance().getCurrent());
    }

    @Test
    public void aTvThatRefusesIsShownAndNoScreenIsAskedFor() throws Exception {
        Setting.get().setAcceptSender(null);
        CastCodeActivity screen = castByCode();
        Intent ask = awaitStarted(AlertActivity.class);
        Robolectric.buildActivity(AlertActivity.class, ask).setup().get().findViewById(com.fenvinia.R.id.reject).performClick();
        await(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && screen.getString(R.string.refuse).equals(((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tvEvent)).getText().toString()), 5000);
        idle();
        ComponentName capture = app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(capture, next.getComponent());
        }
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aTvThatStopsAnsweringEndsTheSessionAfterTheHeartbeatTimeout() throws Exception {
        Setting.get().setEncodeAudio(Setting.EncodeAudio.OFF);
        // A TV that hangs: its ports still take connections, nothing is read or answered.
        try (ServerSocket video = listen(40002); ServerSocket sound = listen(40004); ServerSocket heartbeat = listen(40006)) {
            ScreenService.startSession(app, new Sink("123456", "TV", "127.0.0.1", false, true, 1, false), grant());
            long started = System.currentTimeMillis();
            startService();
            List<String> events = listen();
            await(() -> shadowOf(app).getNextStoppedService() != null, 13000);
            assertTrue(System.currentTimeMillis() - started > 9000);
            endService();
            assertEquals(Collections.singletonList(ScreenService.ACTION_STOPPED), events);
        }
    }

    /**
     * The encoder of the phone's screen. Fed through its input surface, it gets the screen's frame
     * every 100 ms, as a still screen repeats it, until its input is ended.
     */
    @Implements(MediaCodec.class)
    public static class ScreenEncoder extends ShadowMediaCodec {
        @RealObject
        private MediaCodec codec;
        private volatile boolean ended;

        @Implementation
        protected Surface createInputSurface() {
            Thread display = new Thread(() -> {
                while (!ended) {
                    draw(0);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            });
            display.setDaemon(true);
            display.start();
            return null;
        }

        @Implementation
        protected void signalEndOfInputStream() {
            ended = true;
            draw(MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        private synchronized void draw(int flags) {
            try {
                int index = codec.dequeueInputBuffer(100000);
                if (index >= 0) {
                    codec.getInputBuffer(index).put(FRAME);
                    codec.queueInputBuffer(index, 0, flags == 0 ? FRAME.length : 0, 0, flags);
                }
            } catch (IllegalStateException e) {
                // Released meanwhile.
            }
        }
    }

    /**
     * The microphone: 16-bit sound that is steady (every byte 7), given at the rate it is recorded;
     * it asks for buffers of 100 ms at least, in whole frames.
     */
    @Implements(AudioRecord.class)
    public static class Microphone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return sampleRate / 10 * channelCount * 2;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            return AudioRecord.SUCCESS;
        }

        @Implementation
        protected int native_read_in_byte_array(byte[] buffer, int offset, int size, boolean blocking) {
            try {
                Thread.sleep(Math.max(1, size / 176));
            } catch (InterruptedException e) {
                return 0;
            }
            Arrays.fill(buffer, offset, offset + size, (byte) 7);
            return size;
        }
    }

    /** The grant the system's capture prompt returns; its projection allows all. */
    private static Intent grant() {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return token;
                        case "applyVirtualDisplayFlags":
                            return args[0];
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                    }
                });
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    /** Runs the service that was started, as the system does; it then counts as running. */
    private void startService() {
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ScreenService.class.getName(), start.getComponent().getClassName());
        phone = Robolectric.buildService(ScreenService.class, start).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ScreenService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        idle();
    }

    /** Ends the service, as the system does once it was asked to stop. */
    private void endService() {
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(new ArrayList<>());
        phone.destroy();
        phone = null;
        idle();
    }

    private List<String> listen() {
        List<String> events = new ArrayList<>();
        IntentFilter filter = new IntentFilter(ScreenService.ACTION_START);
        filter.addAction(ScreenService.ACTION_STOPPED);
        BroadcastHelper.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getAction());
            }
        }, filter);
        return events;
    }

    /** The TV runs; the user types its code on the phone and casts. */
    private CastCodeActivity castByCode() {
        tv = Robolectric.buildService(BootService.class, BootService.createIntent(app)).create().startCommand(0, 1);
        Sink found = new Sink(Setting.get().getCastCode(), "TV", "127.0.0.1", false, true, 1, false);
        found.setUpdateTime(System.currentTimeMillis());
        SinkManager.getInstance().addSink(found);
        CastCodeActivity screen = Robolectric.buildActivity(CastCodeActivity.class).setup().get();
        int[] fields = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(Setting.get().getCastCode().substring(i, i + 1));
        }
        screen.findViewById(R.id.castButton).performClick();
        return screen;
    }

    /** The screen of this class that was started last; others started meanwhile are passed over. */
    private Intent awaitStarted(Class<? extends Activity> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, 5000);
        return found[0];
    }

    private static int readType(DataInputStream in) throws Exception {
        int length = in.readInt();
        in.readInt();
        int type = in.readInt();
        in.readFully(new byte[20 + length]);
        return type;
    }

    /** The next packet; an empty frame, which ends an encoder's stream, may come first and is passed over. */
    private static byte[] readPacket(DataInputStream in, int type) throws Exception {
        int length;
        int read;
        do {
            length = in.readInt();
            in.readInt();
            read = in.readInt();
            in.readFully(new byte[20]);
        } while (length == 0 && read == VideoEncoderThread.TYPE_FRAME);
        assertEquals(type, read);
        byte[] payload = new byte[length];
        in.readFully(payload);
        return payload;
    }

    private static void assertSize(int width, int height, MediaFormat format) {
        assertEquals(width, format.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(height, format.getInteger(MediaFormat.KEY_HEIGHT));
    }

    private static ServerSocket listen(int port) throws Exception {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
        return socket;
    }

    /** Waits until done holds, running what other threads post to the main thread. */
    private static void await(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTvThatClosesTheHeartbeatEndsTheSession() throws Exception {
        Setting.get().setEncodeAudio(Setting.EncodeAudio.OFF);
        try (ServerSocket video = listen(40002); ServerSocket heartbeat = listen(40006)) {
            ScreenService.startSession(app, new Sink("123456", "TV", "127.0.0.1", false, true, 1, false), grant());
            startService();
            heartbeat.accept().close();
            await(() -> shadowOf(app).getNextStoppedService() != null, 13000);
            endService();
        }
    }
}
