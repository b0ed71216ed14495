package com.fenvinia.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvinia.R;
import com.fenvinia.RenderApplication;
import com.fenvinia.TvLauncher;
import com.fenvinia.settings.app.AirplayPwdActivity;
import com.fenvinia.settings.app.DeviceActivity;
import com.fenvinia.settings.app.MirrorSettingActivity;
import com.fenvinia.settings.app.RenameActivity;
import com.fenvinia.settings.app.RenameWifiActivity;
import com.fenvinia.settings.app.SettingActivity;
import com.fenvinia.settings.view.SettingItemView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TvSettingsTest {

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /**
     * The activity that `from` started last, built and shown as the system would.
     */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static ActivityController<SettingActivity> openSettingsFromHome() throws Exception {
        Activity home = startProgram();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        return follow(home, SettingActivity.class);
    }

    /**
     * The home screen's debug check (MainActivity.exitIfDebugged) clears the application's flags
     * but FLAG_DEBUGGABLE; the installed flag among them is put back, as the package manager keeps it.
     */
    private static Activity startProgram() throws Exception {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        int flags = info.flags;
        Activity home = TvLauncher.startFromLauncher();
        info.flags = flags;
        return home;
    }

    private static SettingItemView row(Activity settings, int titleId) {
        return settings.getWindow().getDecorView().findViewWithTag(text(titleId));
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static void press(Activity activity, View row, int keyCode) {
        row.requestFocus();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void menuOpensSettingsAndANewNameIsOnTheHomeScreenAfterARestart() throws Exception {
        SettingActivity settings = openSettingsFromHome().get();
        String oldName = Setting.get().getName();
        List<String> rows = texts(row(settings, R.string.settings_row_name), new ArrayList<String>());
        assertTrue(rows.toString(), rows.contains(oldName));
        for (int title : new int[]{R.string.settings_row_download, R.string.settings_row_resolution,
                R.string.settings_row_dnd, R.string.settings_row_version}) {
            assertTrue(text(title), row(settings, title) != null);
        }

        row(settings, R.string.settings_row_name).performClick();
        RenameActivity rename = follow(settings, RenameActivity.class).get();
        EditText input = rename.findViewById(R.id.input);
        assertEquals(oldName, input.getText().toString());
        input.setText("Living room");
        rename.findViewById(R.id.ok).performClick();
        assertTrue(rename.isFinishing());

        // The program starts again: the stored settings are read back and the home screen shows them.
        ((RenderApplication) RuntimeEnvironment.getApplication()).onCreate();
        Activity home = startProgram();
        assertEquals("Living room", ((TextView) home.findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void renameRefusesANameWithAmpersandAndIgnoresAnEmptyOne() {
        Setting.get().setName("Kitchen");
        RenameActivity rename = Robolectric.setupActivity(RenameActivity.class);
        EditText input = rename.findViewById(R.id.input);

        input.setText("Tom & Jerry");
        rename.findViewById(R.id.ok).performClick();
        assertEquals(text(R.string.settings_toast_name_ampersand), ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());

        input.setText("   ");
        rename.findViewById(R.id.ok).performClick();
        assertTrue(rename.isFinishing());
        assertEquals("Kitchen", Setting.get().getName());

        // The Wi-Fi rename screen reuses the layout under its own title, shows the network's name
        // and refuses '&' the same way.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        RenameWifiActivity wifi = Robolectric.setupActivity(RenameWifiActivity.class);
        assertEquals(text(R.string.settings_wifi_name_title), ((TextView) wifi.findViewById(R.id.title)).getText().toString());
        assertEquals("HomeNet", ((EditText) wifi.findViewById(R.id.input)).getText().toString());
        ((EditText) wifi.findViewById(R.id.input)).setText("a&b");
        wifi.findViewById(R.id.ok).performClick();
        assertFalse(wifi.isFinishing());
    }

    @Test
    public void resolutionAndDoNotDisturbAreHandedOnAndKept() throws Exception {
        Setting.get().setRes(1080);
        Setting.get().setNotDisturb(false);
        ActivityController<SettingActivity> controller = openSettingsFromHome();
        SettingActivity settings = controller.get();
        SettingItemView resolution = row(settings, R.string.settings_row_resolution);
        SettingItemView dnd = row(settings, R.string.settings_row_dnd);
        assertTrue(texts(resolution, new ArrayList<String>()).contains("<  1080p  >"));

        ShadowLog.clear();
        press(settings, resolution, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(settings, dnd, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(720, Setting.get().getRes());
        assertTrue(Setting.get().isNotDisturb());
        assertEquals(text(R.string.settings_toast_dnd_on), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("CenterManager").get(0).msg.startsWith("sync()"));
        assertEquals("setDNDMode(true): no renderer loaded", ShadowLog.getLogsForTag("PlatinumJniProxy").get(0).msg);

        // Leaving the screen commits; a restart reads the values back and shows them.
        controller.pause().stop().destroy();
        ((RenderApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(720, Setting.get().getRes());
        assertTrue(Setting.get().isNotDisturb());
        SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
        assertTrue(texts(row(again, R.string.settings_row_resolution), new ArrayList<String>()).contains("<  720p  >"));
        String on = "<  " + text(R.string.settings_value_on) + "  >";
        assertTrue(texts(row(again, R.string.settings_row_dnd), new ArrayList<String>()).contains(on));

        press(again, row(again, R.string.settings_row_dnd), KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(Setting.get().isNotDisturb());
    }

    @Test
    public void eachOptionScreenOpensWithItsCurrentValueMarked() {
        String marker = "(" + text(R.string.settings_current_marker) + ")";
        MirrorSettingActivity mirror = Robolectric.setupActivity(MirrorSettingActivity.class);
        List<DeviceActivity> screens = new ArrayList<>();
        for (int title : new int[]{R.string.settings_row_mirror_mode, R.string.settings_row_resolution,
                R.string.settings_row_max_fps, R.string.settings_row_rotation}) {
            row(mirror, title).performClick();
            screens.add(follow(mirror, DeviceActivity.class).get());
        }
        for (int type : new int[]{4, 10}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class).putExtra("type", type);
            screens.add(Robolectric.buildActivity(DeviceActivity.class, intent).setup().get());
        }
        for (DeviceActivity screen : screens) {
            List<String> items = texts(screen.findViewById(R.id.main_content), new ArrayList<String>());
            int marked = 0;
            for (String item : items) {
                marked += item.startsWith(marker) ? 1 : 0;
            }
            assertEquals(screen.getIntent().getIntExtra("type", 0) + ": " + items, 1, marked);
        }
        // The resolution list marks the code's default, "1080p".
        assertEquals(marker + "1080p", texts(screens.get(1).findViewById(R.id.main_content), new ArrayList<String>()).get(0));
    }

    @Test
    public void keypadSetsTheAirplayPassword() {
        ShadowLog.clear();
        AirplayPwdActivity pwd = Robolectric.setupActivity(AirplayPwdActivity.class);
        for (int key : new int[]{R.id.one, R.id.two, R.id.three, R.id.del, R.id.nine}) {
            pwd.findViewById(key).performClick();
        }
        pwd.findViewById(R.id.set).performClick();
        assertEquals("129", Setting.get().getAirplayPwd());
        assertTrue(pwd.isFinishing());
        assertEquals("changePassword: no renderer loaded", ShadowLog.getLogsForTag("PlatinumJniProxy").get(0).msg);
    }

    @Test
    public void versionRowAsksTheUpdateServerAndTellsTheAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ver", exchange -> {
            byte[] body = "99".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Setting.get().setUpdateUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/ver");
            SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
            row(settings, R.string.settings_row_version).performClick();
            String expected = RuntimeEnvironment.getApplication().getString(R.string.settings_update_available, 99);
            for (int i = 0; i < 100 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(expected, ShadowToast.getTextOfLatestToast());

            Setting.get().setUpdateUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/none");
            row(settings, R.string.settings_row_version).performClick();
            String failed = text(R.string.settings_update_failed);
            for (int i = 0; i < 100 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
            Setting.get().setUpdateUrl(null);
        }
    }

    @Test
    public void aRecreatedSettingsScreenShowsOneList() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
