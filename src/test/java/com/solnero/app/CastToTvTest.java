package com.solnero.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvinia.app.ScreenService;
import com.fenvinia.net.CommandClient;
import com.fenvinia.net.CodeSender;
import com.fenvinia.service.BootService;
import com.fenvinia.settings.Setting;
import com.fenvinia.sink.Sink;
import com.fenvinia.sink.SinkManager;
import com.fenvinia.tv.activity.AlertActivity;
import com.fenvinia.util.DeviceUtils;
import com.king.zxing.util.CodeUtils;
import com.solnero.app.ui.activity.CastCodeActivity;
import com.solnero.app.ui.activity.ScanQRActivity;
import com.solnero.app.ui.fragment.CastFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone finds and connects to a TV. Phone and TV are one program here, so both run in this
 * process: the TV side is BootService, started by the phone's own network watch.
 */
@RunWith(RobolectricTestRunner.class)
public class CastToTvTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BootService> tv;

    @Before
    public void setUp() throws Exception {
        // The update check at start asks this machine, on a port where nothing listens.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Setting.get().setUpdateHost("127.0.0.1:" + closed.getLocalPort());
        }
        // Accepted and granted before: the start asks for nothing.
        Setting.get().setUserAccept(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Setting.get().setAcceptSender(null);
        SinkManager.getInstance().getSinks().clear();
    }

    @After
    public void tearDown() {
        if (tv != null) {
            tv.destroy();
        }
    }

    @Test
    public void tvInTheListIsConnectedOnTapAfterItsPromptAcceptsAndTheScreenIsAskedFor() throws Exception {
        // The program's own address is 127.0.0.2 (announcements go there); the kernel sends them
        // from 127.0.0.1, so the TV's announcement is another device's, as on a real network.
        Setting.get().setAnnounceGroup("127.0.0.2");
        MainActivity main = (MainActivity) PhoneLauncher.start();
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        Intent boot = shadowOf(app).getNextStartedService();
        tv = Robolectric.buildService(BootService.class, boot).create().startCommand(0, 1);

        ListView list = main.findViewById(R.id.phone_device_list);
        await(list::isShown);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Setting.get().getName(), ((TextView) row.findViewById(R.id.phone_device_name)).getText().toString());
        assertEquals("127.0.0.1", SinkManager.getInstance().getSinks().get(0).getHost());

        list.performItemClick(row, 0, 0);
        Intent ask = awaitStartedActivity();
        assertEquals(AlertActivity.class.getName(), ask.getComponent().getClassName());
        Robolectric.buildActivity(AlertActivity.class, ask).setup().get().findViewById(com.fenvinia.R.id.accept).performClick();

        // The phone asks for the screen: the system's capture prompt is started for a result.
        ShadowActivity phone = shadowOf(main);
        ComponentName prompt = main.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent();
        ShadowActivity.IntentForResult[] capture = new ShadowActivity.IntentForResult[1];
        await(() -> (capture[0] = phone.getNextStartedActivityForResult()) != null
                && prompt.equals(capture[0].intent.getComponent()));

        // Granted after the connection's 16 s watchdog has stopped it: the cast goes on all the same.
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        Field connection = CastFragment.class.getDeclaredField("connection");
        connection.setAccessible(true);
        ((CommandClient) connection.get(tab)).stop();
        phone.receiveResult(capture[0].intent, Activity.RESULT_OK, new Intent());
        Intent cast = shadowOf(app).getNextStartedService();
        assertEquals(ScreenService.class.getName(), cast.getComponent().getClassName());
        assertEquals("127.0.0.1", ((Sink) cast.getSerializableExtra("sink")).getHost());
    }

    @Test
    public void aCastCodeNoTvHasIsRefusedAndAKnownTvThatDoesNotAnswerIsAConnectionError() throws Exception {
        Setting.get().setAnnounceGroup("127.0.0.1");
        CastCodeActivity screen = Robolectric.buildActivity(CastCodeActivity.class).setup().get();
        type(screen, "123456");
        screen.findViewById(R.id.castButton).performClick();
        assertEquals(screen.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());

        // Nothing listens on 127.0.0.3.
        SinkManager.getInstance().addSink(new Sink("654321", "Quiet TV", "127.0.0.3", false, true, 1, false));
        type(screen, "654321");
        idle();
        screen.findViewById(R.id.castButton).performClick();
        await(() -> ShadowToast.getLatestToast().getView() != null);
        assertEquals(screen.getString(R.string.conn_error),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvEvent)).getText().toString());
    }

    @Test
    public void theTvsQrCodeComesBackAsASecureSinkThatTheTabConnectsTo() throws Exception {
        Setting.get().setAnnounceGroup("127.0.0.1");
        MainActivity main = (MainActivity) PhoneLauncher.start();
        main.findViewById(R.id.phone_scan_card).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanQRActivity.class.getName(), scan.intent.getComponent().getClassName());
        ScanQRActivity scanner = Robolectric.buildActivity(ScanQRActivity.class, scan.intent).setup().get();

        Camera camera = Camera.open();
        scanner.onPreviewFrame(frame("not a TV", camera), camera);
        assertFalse(scanner.isFinishing());
        scanner.onPreviewFrame(frame(CodeSender.buildInfoMessage(), camera), camera);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Sink sink = (Sink) shadowOf(scanner).getResultIntent().getSerializableExtra("sink");
        assertEquals(Setting.get().getName(), sink.getName());
        assertEquals(DeviceUtils.getDeviceId(), sink.getHost());
        assertTrue(sink.isSecure());

        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertNotNull(SinkManager.getInstance().getCurrent());
        assertEquals(DeviceUtils.getDeviceId(), SinkManager.getInstance().getCurrent().getHost());
    }

    /** A camera preview frame (NV21) that shows a QR code of text on white. */
    private static byte[] frame(String text, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap code = CodeUtils.createQRCode(text, Math.min(size.width, size.height), Color.BLACK);
        byte[] data = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(data, (byte) 255);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.getPixel(x, y) == Color.BLACK) {
                    data[y * size.width + x] = 0;
                }
            }
        }
        return data;
    }

    private static void type(CastCodeActivity screen, String code) {
        int[] fields = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
    }

    private Intent awaitStartedActivity() throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits (at most 8 s) until done holds, running what background threads post to the main thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 400);
            idle();
            Thread.sleep(20);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
