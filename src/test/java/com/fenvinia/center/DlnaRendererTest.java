package com.fenvinia.center;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.dortenia.mediacenter.core.dlna.DLNAServiceRegistry;
import com.dortenia.mediacenter.core.dlna.enumeration.DLNAType;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.CommonControlPlayRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.GetPositionInfoRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.GetTransportInfoRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.SetAVTransportURIRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.GetVolumeRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.SetVolumeRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.GetPositionInfoResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.GetTransportInfoResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetVolumeResponse;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.dlna.IDigitalMediaService;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;
import com.dortenia.mediacenter.dlna.dmr.MediaRenderer;
import com.dortenia.mediacenter.dlna.dmr.impl.DigitalMediaRendererImpl;
import com.dortenia.mediacenter.plugins.renderplay.MediaPlayListTempCache;
import com.fenvinia.R;
import com.fenvinia.dlna.plugins.PictureViewer;
import com.fenvinia.dlna.plugins.ijkvideoplay.VideoPlayer;
import com.fenvinia.service.BootService;
import com.fenvinia.settings.Setting;
import com.fenvinia.tv.media.IjkVideoView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The DLNA renderer as the TV runs it: BootService, started as the home screen starts it, has the
 * renderer manager start it by the TV's name; a controller's actions open the TV's player and drive
 * it, and the player's reports come back as the transport's state. Off the hardware
 * SystemInfoUtils allows, the renderer answers HTTP with a bare 200, so the controller reaches it
 * through a plain Device on its description nodes (its services, with their controls).
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaRendererTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BootService> service;
    private final List<Device> fronts = new ArrayList<>();
    private HttpServer media;

    @Before
    public void theTvStarts() {
        Setting.get().setAnnounceGroup("127.0.0.1");
        BootService.startIfNotRunning(app);
        service = Robolectric.buildService(BootService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @After
    public void theTvStops() throws InterruptedException {
        for (Device front : fronts) {
            front.stop();
        }
        service.destroy();
        // The renderer stops on the renderer manager's thread: the next test starts once it has.
        for (int n = 0; n < 500 && DLNAServiceRegistry.getService(DLNAType.DigitalMediaRenderer) != null; n++) {
            Thread.sleep(10);
        }
        if (media != null) {
            media.stop(0);
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The running renderer, once the renderer manager's thread has started one (for this test's
     * application) other than this.
     */
    private MediaRenderer renderer(MediaRenderer other) throws Exception {
        Field field = DigitalMediaRendererImpl.class.getDeclaredField("mediaRenderer");
        field.setAccessible(true);
        long until = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < until) {
            IDigitalMediaService dmr = DLNAServiceRegistry.getService(DLNAType.DigitalMediaRenderer);
            MediaRenderer renderer = (dmr == null) ? null : (MediaRenderer) field.get(dmr);
            if (renderer != null && renderer != other && renderer.isRunning()
                    && renderer.getDLNAContext().getContext() == app) {
                return renderer;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no renderer runs");
    }

    /**
     * The renderer as a controller sees it: the description served at the location of a plain
     * Device on the renderer's nodes.
     */
    private Device remoteOf(MediaRenderer renderer) throws Exception {
        Device front = new Device(renderer.getRootNode(), renderer.getDeviceNode());
        front.setHTTPPort(0);
        assertTrue(front.start());
        fronts.add(front);
        Device remote = new Device();
        remote.loadDescription(new URL(front.getLocation()).openStream());
        // Its URLBase leads to the renderer's own server (a bare 200 here): the front is used.
        remote.getRootNode().setNode("URLBase", "http://127.0.0.1:" + front.getHTTPPort() + "/");
        return remote;
    }

    private static BaseActionResponse post(Device remote, String action, String... arguments) {
        CommonControlPlayRequest request = new CommonControlPlayRequest(remote, action);
        request.setDefaultInstanceID();
        for (int n = 0; n < arguments.length; n += 2) {
            request.setArgumentValue(arguments[n], arguments[n + 1]);
        }
        return request.post();
    }

    private static void setUriAndPlay(Device remote, Uri clip) {
        SetAVTransportURIRequest setUri = new SetAVTransportURIRequest(remote);
        setUri.setDefaultInstanceID();
        setUri.setCurrentURI(clip.toString());
        setUri.setCurrentURIMetaData("");
        assertTrue(setUri.post().isSuccessed());
        assertTrue(post(remote, "Play", "Speed", "1").isSuccessed());
    }

    private static String transportState(Device remote) {
        GetTransportInfoRequest request = new GetTransportInfoRequest(remote);
        request.setDefaultInstanceID();
        return ((GetTransportInfoResponse) request.post()).getCurrentTransportState();
    }

    private static GetPositionInfoResponse position(Device remote) {
        GetPositionInfoRequest request = new GetPositionInfoRequest(remote);
        request.setDefaultInstanceID();
        return (GetPositionInfoResponse) request.post();
    }

    @Test
    public void theRendererRunsByTheTvsNameAndIsRenamedOnSync() throws Exception {
        MediaRenderer renderer = renderer(null);
        assertEquals(Setting.get().getName(), remoteOf(renderer).getFriendlyName());

        Setting.get().setName("Den TV");
        CenterManager.getInstance().sync();
        MediaRenderer renamed = renderer(renderer);
        assertEquals("Den TV", remoteOf(renamed).getFriendlyName());
        assertFalse(renderer.isRunning());
    }

    @Test
    public void aControllerPlaysAClipOnTheTvsPlayerAndDrivesIt() throws Exception {
        Device remote = remoteOf(renderer(null));
        // Clips on this machine; the renderer asks their type.
        media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        media.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        media.start();
        Uri clip = Uri.parse("http://127.0.0.1:" + media.getAddress().getPort() + "/clip.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, clip), new ShadowMediaPlayer.MediaInfo(60000, 0));

        // Without media there is nothing to pause or go on to.
        assertEquals("NO_MEDIA_PRESENT", transportState(remote));
        assertEquals(701, post(remote, "Pause").getCode());
        assertEquals(701, post(remote, "Next").getCode());

        setUriAndPlay(remote, clip);
        // Until the player reports, the transport is on its way.
        assertEquals("TRANSITIONING", transportState(remote));
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), app.getPackageManager().resolveActivity(play, 0).activityInfo.name);
        ActivityController<VideoPlayer> screen = Robolectric.buildActivity(VideoPlayer.class, play).setup();
        VideoPlayer player = screen.get();
        IjkVideoView video = player.findViewById(R.id.video_view);
        // The position goes out every second: 00:00:01 is the second report's.
        idle(2500);
        assertTrue(video.isPlaying());
        assertEquals("PLAYING", transportState(remote));
        GetPositionInfoResponse playing = position(remote);
        assertEquals("00:01:00", playing.getTrackDuration());
        assertEquals("00:00:01", playing.getRelTime());
        assertEquals(clip.toString(), post(remote, "GetMediaInfo").getArgumentValue("CurrentURI"));
        assertEquals("Pause,Stop,Seek,X_DLNA_SeekTime",
                post(remote, "GetCurrentTransportActions").getArgumentValue("Actions"));

        assertTrue(post(remote, "Pause").isSuccessed());
        idle(0);
        assertFalse(video.isPlaying());
        assertEquals("PAUSED_PLAYBACK", transportState(remote));
        assertTrue(post(remote, "Seek", "Unit", "REL_TIME", "Target", "00:00:30").isSuccessed());
        idle(1000);
        assertEquals(30000, video.getCurrentPosition());
        assertEquals("00:00:30", position(remote).getRelTime());
        // The clip is the only track.
        BaseActionResponse refused = post(remote, "Seek", "Unit", "TRACK_NR", "Target", "2");
        assertFalse(refused.isSuccessed());
        assertEquals(711, refused.getCode());

        // The volume is the system stream's (7 steps here), on the 0..100 scale.
        assertEquals(40, setAndGetVolume(remote, 40));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals(100, setAndGetVolume(remote, 100));

        // The next clip, sent while the player is on top, reaches it there.
        Uri next = Uri.parse(clip.toString().replace("clip", "next"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, next), new ShadowMediaPlayer.MediaInfo(120000, 0));
        setUriAndPlay(remote, next);
        screen.newIntent(shadowOf(app).getNextStartedActivity());
        idle(1000);
        assertEquals(120000, video.getDuration());
        assertEquals("00:02:00", position(remote).getTrackDuration());

        assertTrue(post(remote, "Stop").isSuccessed());
        idle(0);
        assertTrue(player.isFinishing());
        assertEquals("STOPPED", transportState(remote));

        // Played to its end, the clip stops the transport, and the next Play opens the player
        // again; closed with Back, the player stops it too.
        ActivityController<VideoPlayer> again = playAgain(remote);
        idle(121000);
        assertTrue(again.get().isFinishing());
        assertEquals("STOPPED", transportState(remote));
        again = playAgain(remote);
        again.get().onBackPressed();
        again.get().onBackPressed();
        again.pause().stop();
        idle(0);
        assertEquals("STOPPED", transportState(remote));
    }

    /** A picture of the given colour, 64x48, in the given format. */
    private static byte[] picture(int color, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(format, 100, bytes);
        return bytes.toByteArray();
    }

    /** The picture the viewer shows, once it has loaded one in a background thread. */
    private static Bitmap shown(PictureViewer viewer, int color) throws InterruptedException {
        BitmapDrawable drawable = null;
        for (int n = 0; n < 500 && (drawable == null || drawable.getBitmap().getPixel(32, 24) != color); n++) {
            Thread.sleep(10);
            idle(10);
            drawable = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.picture_view)).getDrawable();
        }
        return drawable.getBitmap();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aControllerShowsPicturesOnTheTvAndStopsThem() throws Exception {
        Device remote = remoteOf(renderer(null));
        final byte[] red = picture(Color.RED, Bitmap.CompressFormat.PNG);
        final byte[] blue = picture(Color.BLUE, Bitmap.CompressFormat.JPEG);
        media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        media.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith("red.png") ? red : path.endsWith("blue.jpg") ? blue : "no picture".getBytes();
            exchange.getResponseHeaders().add("Content-Type", path.endsWith(".jpg") ? "image/jpeg" : "image/png");
            exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : body.length);
            exchange.getResponseBody().write("HEAD".equals(exchange.getRequestMethod()) ? new byte[0] : body);
            exchange.close();
        });
        media.start();
        String base = "http://127.0.0.1:" + media.getAddress().getPort() + "/";

        setUriAndPlay(remote, Uri.parse(base + "red.png"));
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(PictureViewer.class.getName(), app.getPackageManager().resolveActivity(show, 0).activityInfo.name);
        ActivityController<PictureViewer> screen = Robolectric.buildActivity(PictureViewer.class, show).setup();
        Bitmap shown = shown(screen.get(), Color.RED);
        assertEquals(Color.RED, shown.getPixel(32, 24));
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());
        assertEquals("PLAYING", transportState(remote));

        // The next picture, sent while the viewer is on top, replaces the one shown.
        setUriAndPlay(remote, Uri.parse(base + "blue.jpg"));
        screen.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals(Color.BLUE, shown(screen.get(), Color.BLUE).getPixel(32, 24));

        assertTrue(post(remote, "Stop").isSuccessed());
        idle(0);
        assertTrue(screen.get().isFinishing());
        assertEquals("STOPPED", transportState(remote));

        // A file that is no picture closes the viewer.
        setUriAndPlay(remote, Uri.parse(base + "not.png"));
        PictureViewer failed = Robolectric.buildActivity(PictureViewer.class, shadowOf(app).getNextStartedActivity()).setup().get();
        for (int n = 0; n < 500 && !failed.isFinishing(); n++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(failed.isFinishing());
        assertEquals("STOPPED", transportState(remote));

        // A viewer started with neither a list nor a URI shows the list handed over in the cache, at its index.
        MediaItem first = new MediaItem();
        first.setResourceURL(base + "blue.jpg");
        MediaItem second = new MediaItem();
        second.setResourceURL(base + "red.png");
        MediaPlayListTempCache.getInstance().setPlayList(Arrays.asList(first, second), 1);
        PictureViewer cached = Robolectric.buildActivity(PictureViewer.class, new Intent(app, PictureViewer.class)).setup().get();
        assertEquals(Color.RED, shown(cached, Color.RED).getPixel(32, 24));
    }

    /** Play on the stopped transport: the player opens anew and plays. */
    private ActivityController<VideoPlayer> playAgain(Device remote) {
        assertTrue(post(remote, "Play", "Speed", "1").isSuccessed());
        ActivityController<VideoPlayer> screen = Robolectric.buildActivity(VideoPlayer.class, shadowOf(app).getNextStartedActivity()).setup();
        idle(1000);
        assertEquals("PLAYING", transportState(remote));
        return screen;
    }

    private static int setAndGetVolume(Device remote, int volume) {
        SetVolumeRequest setVolume = new SetVolumeRequest(remote);
        setVolume.setDefaultInstanceID();
        setVolume.setChannel("Master");
        setVolume.setDesiredVolume(volume);
        assertTrue(setVolume.post().isSuccessed());
        GetVolumeRequest getVolume = new GetVolumeRequest(remote);
        getVolume.setDefaultInstanceID();
        getVolume.setChannel("Master");
        return ((GetVolumeResponse) getVolume.post()).getCurrentVolume();
    }

    @Test
    public void aPictureWhoseMetadataNamesNoKindOpensTheViewer() throws Exception {
        Device remote = remoteOf(renderer(null));
        media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        media.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        media.start();
        SetAVTransportURIRequest setUri = new SetAVTransportURIRequest(remote);
        setUri.setDefaultInstanceID();
        setUri.setCurrentURI("http://127.0.0.1:" + media.getAddress().getPort() + "/red.png");
        setUri.setCurrentURIMetaData("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">"
                + "<item id=\"1\" parentID=\"0\" restricted=\"1\"></item></DIDL-Lite>");
        assertTrue(setUri.post().isSuccessed());
        assertTrue(post(remote, "Play", "Speed", "1").isSuccessed());
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(PictureViewer.class.getName(), app.getPackageManager().resolveActivity(show, 0).activityInfo.name);
    }

    @Test
    public void theVolumeSetIsReadBackWhateverTheMusicStreamsSteps() throws Exception {
        Device remote = remoteOf(renderer(null));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setStreamMaxVolume(25);
        assertEquals(40, setAndGetVolume(remote, 40));
        assertEquals(100, setAndGetVolume(remote, 100));
    }
}
