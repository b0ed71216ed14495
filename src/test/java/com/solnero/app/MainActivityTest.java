package com.solnero.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvinia.service.BootService;
import com.fenvinia.settings.Setting;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solnero.app.ui.activity.me.SettingActivity;
import com.solnero.app.ui.fragment.LineFragment;
import com.solnero.app.ui.fragment.MyFragment;
import com.solnero.app.ui.fragment.WifiFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone program from its launcher: privacy dialog, permissions, tabs, network watch, update check.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ServerSocket updateServer;

    /** The update check asks a server on this machine over TLS, which answers with latest as version code. */
    private CompletableFuture<String> serveUpdate(String latest) throws Exception {
        SSLContext tls = selfSignedTls();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        updateServer = tls.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        updateServer.setSoTimeout(5000);
        Setting.get().setUpdateHost("127.0.0.1:" + updateServer.getLocalPort());
        return CompletableFuture.supplyAsync(() -> {
            try (Socket socket = updateServer.accept()) {
                String request = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\n" + latest + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                return request;
            } catch (Exception e) {
                return e.toString();
            }
        });
    }

    /** A key and certificate for 127.0.0.1 made by the JDK's keytool, which this run's https connections trust. */
    private static SSLContext selfSignedTls() throws Exception {
        File store = File.createTempFile("update", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-validity", "2").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        store.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    @Before
    public void setUp() throws Exception {
        Setting.get().setAnnounceGroup("127.0.0.1");
    }

    @After
    public void tearDown() throws Exception {
        updateServer.close();
    }

    @Test
    public void privacyDialogUntilAcceptedThenPermissionsAndTabs() throws Exception {
        serveUpdate("1");
        Setting.get().setUserAccept(false);
        Activity first = PhoneLauncher.start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btExit).performClick();
        assertTrue(first.isFinishing());
        assertFalse(Setting.get().isUserAccept());

        MainActivity main = (MainActivity) PhoneLauncher.start();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btAgree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Setting.get().isUserAccept());
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));

        BottomNavigationView tabs = main.findViewById(R.id.nav_view);
        Menu menu = tabs.getMenu();
        assertEquals(3, menu.size());
        assertEquals(main.getString(R.string.phone_tab_wifi), menu.getItem(0).getTitle().toString());
        assertTrue(shownTab(main) instanceof WifiFragment);
        TextView code = main.findViewById(R.id.phone_own_code);
        assertEquals(main.getString(R.string.phone_own_code_text, Setting.get().getCastCode()), code.getText().toString());

        // Cable tab, developer options off: its button opens the system settings with a hint.
        tabs.setSelectedItemId(R.id.navigation_cast);
        idle();
        assertTrue(shownTab(main) instanceof LineFragment);
        assertFalse(main.findViewById(R.id.phone_developer_text).isShown());
        main.findViewById(R.id.phone_developer_button).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(main.getString(R.string.phone_developer_off_toast), ShadowToast.getTextOfLatestToast());

        tabs.setSelectedItemId(R.id.navigation_device);
        idle();
        assertTrue(shownTab(main) instanceof MyFragment);
        main.findViewById(R.id.phone_settings_row).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onConnectTheReceiverStartsAndTheUpdateCheckTellsOfANewVersion() throws Exception {
        CompletableFuture<String> request = serveUpdate("7");
        Setting.get().setUserAccept(true);
        Application app = RuntimeEnvironment.getApplication();
        List<String> sent = new ArrayList<>();
        IntentFilter filter = new IntentFilter("wifi.conn.ok");
        filter.addAction(BootService.ACTION_REG_CAST_SERVICE);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, filter);

        MainActivity main = (MainActivity) PhoneLauncher.start();
        assertEquals("GET /download/app/ver.php HTTP/1.1", request.get(5, TimeUnit.SECONDS));
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(main.getString(R.string.phone_update_available, 7), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        idle();
        assertEquals(Arrays.asList("wifi.conn.ok", BootService.ACTION_REG_CAST_SERVICE), sent);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), start.getComponent().getClassName());
    }

    static Fragment shownTab(FragmentActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
