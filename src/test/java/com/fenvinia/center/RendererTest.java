package com.fenvinia.center;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.fenvinia.service.BootService;
import com.fenvinia.settings.Setting;
import com.fenvinia.util.BroadcastHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The renderer manager as BootService runs it: the renderer and its settings, the sender's control
 * broadcasts and the players' GENA events.
 */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void startRenderers() {
        Setting.get().setAnnounceGroup("127.0.0.1");
        BroadcastHelper.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter(BootService.ACTION_REG_AIRPLAY) {{
            addAction(BootService.ACTION_UNREG_AIRPLAY);
        }});
        CenterManager.getInstance().start();
        idle();
    }

    @After
    public void stopRenderers() {
        CenterManager.getInstance().stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The last call to the renderer that begins with call, as its stand-in logs it; null if none.
     */
    private static String lastCall(String call) {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlatinumJniProxy")) {
            if (item.msg.startsWith(call)) {
                last = item.msg.substring(0, item.msg.indexOf(": no renderer loaded"));
            }
        }
        return last;
    }

    @Test
    public void rendererRunsWithTheSettingsIsRestartedOnARenameAndWithdrawnOnStop() {
        int res = Setting.get().getRes();
        assertEquals("startMediaRender(" + Setting.get().getName() + ", " + res + ")", lastCall("startMediaRender"));
        assertEquals("[reg.airplay]", heard.toString());

        Setting.get().setName("Den TV");
        CenterManager.getInstance().sync();
        idle();
        assertEquals("startMediaRender(Den TV, " + res + ")", lastCall("startMediaRender"));
        assertEquals("[reg.airplay, unreg.airplay, reg.airplay]", heard.toString());

        CenterManager.getInstance().stop();
        idle();
        // The last start or stop is the stop.
        assertEquals("stopMediaRender()", lastCall("st"));
        assertEquals("unreg.airplay", heard.get(3));
    }
}
