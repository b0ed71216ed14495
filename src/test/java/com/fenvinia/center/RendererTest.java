package com.fenvinia.center;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.fenvinia.player.VideoPlayer;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
        MediaControlCenter.getInstance().setListener(null);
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

    private void send(String action, String extra, int value) {
        app.sendBroadcast(new Intent("com.fenvinia.control." + action).putExtra(extra, value).setPackage(app.getPackageName()));
        idle();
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

    @Test
    public void playPauseAndSeekFromTheSenderReachTheListenerWhileTheRenderersRun() {
        List<String> calls = new ArrayList<>();
        MediaControlCenter.getInstance().setListener(new MediaControlCenter.MediaControlListener() {
            public void onPlay() { calls.add("play"); }
            public void onPause() { calls.add("pause"); }
            public void onStop(int type) { calls.add("stop " + type); }
            public void onSeek(int time) { calls.add("seek " + time); }
            public void onCover(byte[] cover) { }
            public void onMetadata(String metadata) { }
            public void onIpAddress(String ipAddr) { }
        });
        send("play_command", "none", 0);
        send("pause_command", "none", 0);
        send("seekps_command", "get_param_seekps", 42);
        assertEquals("[play, pause, seek 42]", calls.toString());

        CenterManager.getInstance().stop();
        send("play_command", "none", 0);
        assertEquals(3, calls.size());
    }

    @Test
    public void airPlayPlayersStateReachesTheRendererAsGenaEvents() throws Exception {
        String url = Uri.fromParts("file", "/sdcard/Movies/clip.mp4", null).toString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VideoPlayer player = new VideoPlayer(app, null);
        player.play(new AirPlayer(url));
        idle();
        assertEquals("responseGenaEvent(258, PLAYING)", lastCall("responseGenaEvent(258"));

        // The position poll reports from its own timer every second.
        long until = System.currentTimeMillis() + 3000;
        while (!"responseGenaEvent(256, 00:00:05)".equals(lastCall("responseGenaEvent(256")) && System.currentTimeMillis() < until) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("responseGenaEvent(256, 00:00:05)", lastCall("responseGenaEvent(256"));

        player.pause();
        idle();
        assertEquals("responseGenaEvent(258, PAUSED_PLAYBACK)", lastCall("responseGenaEvent(258"));
        player.release();
        idle();
        assertEquals("responseGenaEvent(258, STOPPED)", lastCall("responseGenaEvent(258"));
        assertEquals("responseGenaEvent(257, 00:00:00)", lastCall("responseGenaEvent(257"));
    }
}
