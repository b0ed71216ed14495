package com.solnero.app.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.solnero.app.R;
import com.solnero.kit.network.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VirificationLoginActivityTest {

    private HttpServer server;
    /** Code the time service answers; 10000 is the kit's success. */
    private volatile int timeCode = 10000;
    /** Bodies posted to the sign-in service, by path. */
    private final List<String> posts = new CopyOnWriteArrayList<>();
    private VirificationLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v4/getutctime", ex -> answer(ex,
                "{\"code\":" + timeCode + ",\"utctime\":" + System.currentTimeMillis() / 1000 + "}"));
        server.createContext("/api/v4/safsmsverify", ex -> {
            posts.add("sms " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(ex, "{\"code\":10000}");
        });
        server.createContext("/api/v4/safquicklogin", ex -> {
            posts.add("login " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(ex, "{\"code\":10000,\"data\":{\"usertoken\":\"tok-1\",\"uid\":7}}");
        });
        server.start();
        HttpUtils.setServerHost("127.0.0.1:" + server.getAddress().getPort());
        activity = Robolectric.buildActivity(VirificationLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        HttpUtils.setServerHost(null);
        server.stop(0);
    }

    private static void answer(com.sun.net.httpserver.HttpExchange ex, String json) throws java.io.IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the main looper until done holds (at most ~5 s). */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private boolean loggedUser() {
        return ShadowLog.getLogsForTag("VirificationLoginActivi").stream()
                .anyMatch(l -> l.msg.contains("usertoken='tok-1'"));
    }

    @Test
    public void sendsCodeThenLogsInWithNumberAndCode() throws Exception {
        Button send = activity.findViewById(R.id.get_virificationcode);
        type(R.id.login_phone, "13800000000");
        send.performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Verification code sent", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isEnabled());
        assertEquals("Get code(60)", send.getText().toString());

        type(R.id.virification_code, "123456");
        activity.findViewById(R.id.virificationlogin_button).performClick();
        idleUntil(this::loggedUser);

        assertTrue(loggedUser());
        JSONObject login = new JSONObject(posts.get(1).substring("login ".length()));
        assertEquals("13800000000", login.getString("account"));
        assertEquals("123456", login.getString("smscode"));
        assertFalse(login.getString("deviceid").isEmpty());
    }

    @Test
    public void emptyNumberOrCodeIsRefusedBeforeAnyRequest() throws Exception {
        Button send = activity.findViewById(R.id.get_virificationcode);
        send.performClick();
        type(R.id.login_phone, "13800000000");
        activity.findViewById(R.id.virificationlogin_button).performClick();
        // The kit answers bad input at once, on this thread: one pass of the looper shows any toast.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(posts.isEmpty());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(send.isEnabled());
        assertEquals("Get code", send.getText().toString());
    }

    @Test
    public void serverTimeErrorShowsLoginFailed() throws Exception {
        timeCode = 500;
        type(R.id.login_phone, "13800000000");
        type(R.id.virification_code, "123456");
        activity.findViewById(R.id.virificationlogin_button).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertTrue(posts.isEmpty());
    }
}
