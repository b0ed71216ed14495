package com.fenvinia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;


import com.fenvinia.service.BootService;
import com.fenvinia.settings.Setting;
import com.fenvinia.tv.R;
import com.fenvinia.tv.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.net.Socket;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TvStartTest {

    @Test
    public void launcherReachesHomeScreenWithCodeNameAndRunningBootService() throws Exception {
        Setting.get().setAnnounceGroup("127.0.0.1");
        Activity home = TvLauncher.startFromLauncher();

        assertTrue(home instanceof MainActivity);
        String code = ((TextView) home.findViewById(R.id.cast_code)).getText().toString();
        assertTrue(code, code.matches("\\d( \\d){5}"));
        assertEquals(Setting.get().getName(), ((TextView) home.findViewById(R.id.device_name)).getText().toString());

        // The home screen asked for BootService; run it as the system would, and reach its command port.
        Application app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), start.getComponent().getClassName());
        ServiceController<BootService> service = Robolectric.buildService(BootService.class, start).create().startCommand(0, 1);
        try (Socket socket = new Socket("127.0.0.1", 40005)) {
            assertTrue(socket.isConnected());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void aMiracastSessionInFrontIsKeptWhenTheHomeScreenStops() throws Exception {
        Setting.get().setAnnounceGroup("127.0.0.1");
        Setting.get().setWorkMode(Setting.WorkMode.CONCURRENT);
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        ActivityManager.RunningAppProcessInfo wfd = new ActivityManager.RunningAppProcessInfo("com.dortenia.wfd", 2, null);
        wfd.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(own, wfd));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();

        ShadowLog.clear();
        home.pause().stop();
        assertFalse(logged("stopMiracast() called"));

        // without the Miracast app in front, the home screen's stop ends Miracast
        wfd.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        home.restart().resume().pause().stop();
        assertTrue(logged("stopMiracast() called"));
        home.destroy();
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("xx20").stream().anyMatch(log -> log.msg.equals(message));
    }
}
