package com.fenvinia.tv.activity;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fenvinia.R;
import com.fenvinia.service.BootService;
import com.fenvinia.settings.Setting;
import com.fenvinia.tv.fragment.TrackInfoFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player screen: a file played through the ijk player stand-in
 * (android.media.MediaPlayer, here Robolectric's ShadowMediaPlayer).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * One second of 8 kHz 8-bit mono silence as a WAV file.
     */
    private File makeClip() throws Exception {
        File file = folder.newFile("clip.wav");
        ByteBuffer wav = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 8000).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(8000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file;
    }

    @Test
    public void fileIsPlayedToItsEndAndTheScreenThenCloses() throws Exception {
        File clip = makeClip();
        PlayActivity screen = Robolectric.buildActivity(PlayActivity.class,
                PlayActivity.createIntent(app, clip.getPath(), "clip")).setup().get();
        idle(600);
        assertFalse(screen.isFinishing());
        assertEquals(1000, screen.getDuration());
        assertTrue(screen.getCurrentPosition() >= 600);

        // The menu's modes are named over the picture as they are chosen.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_aspect_ratio));
        TextView title = screen.findViewById(R.id.title);
        assertEquals("Aspect: fill", title.getText().toString());
        assertTrue(title.isShown());
        // The track drawer opens.
        shadowOf(screen).clickMenuItem(R.id.action_show_info);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.drawer_content) instanceof TrackInfoFragment);

        idle(400);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pathThatCannotBeOpenedClosesTheScreenWithItsError() {
        String path = new File(folder.getRoot(), "missing.mp4").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new FileNotFoundException(path));
        PlayActivity screen = Robolectric.buildActivity(PlayActivity.class,
                PlayActivity.createIntent(app, path, "")).setup().get();
        assertTrue(screen.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("IjkVideoView").stream().anyMatch(log -> log.throwable instanceof FileNotFoundException));
    }

    @Test
    public void keysGoToTheConnectedSenderAndBackTwiceExits() throws Exception {
        Setting.get().setAnnounceGroup("127.0.0.1");
        Setting.get().addAcceptSender("sender-1");
        ServiceController<BootService> service = Robolectric.buildService(BootService.class, BootService.createIntent(app)).create();
        try (Socket sender = new Socket("127.0.0.1", 40005)) {
            sender.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(sender.getInputStream()));
            sender.getOutputStream().write("connect#:#sender-1#:#Phone#:#1\n".getBytes());
            assertEquals("accept#:#" + Setting.get().getCastCode(), in.readLine());

            File clip = makeClip();
            PlayActivity screen = Robolectric.buildActivity(PlayActivity.class,
                    PlayActivity.createIntent(app, clip.getPath(), "clip")).setup().get();
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            assertEquals(":ok_key:", in.readLine());

            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(":esc_key:", in.readLine());
            assertEquals(app.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(screen.isFinishing());
        } finally {
            service.destroy();
        }
    }
}
