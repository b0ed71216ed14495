package com.dortenia.mediacenter.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortenia.mediacenter.core.config.TemplateApplicator;
import com.dortenia.mediacenter.core.dlna.AsyncTaskCallback;
import com.dortenia.mediacenter.core.dlna.LocalResourceConfiguration;
import com.dortenia.mediacenter.core.dlna.enumeration.ServiceType;
import com.dortenia.mediacenter.core.dlna.impl.DLNAContextImpl;
import com.dortenia.mediacenter.core.dlna.impl.HandlerResolverFactory;
import com.dortenia.mediacenter.core.dlna.media.MediaParser;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.GetPositionInfoResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.BrowseResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.SearchResponse;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.core.upnp.DeviceCache;
import com.dortenia.mediacenter.core.upnp.Service;
import com.dortenia.mediacenter.core.upnp.ServiceList;
import com.dortenia.mediacenter.core.upnp.control.ActionListener;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.upnp.device.DeviceChangeListener;
import com.dortenia.mediacenter.dlna.dmc.SeekMode;
import com.dortenia.mediacenter.dlna.dmc.impl.DigitalMediaControllerImpl;
import com.dortenia.mediacenter.dlna.dmp.impl.DigitalMediaPlayerImpl;
import com.dortenia.mediacenter.dlna.dmp.model.ContainerItem;
import com.dortenia.mediacenter.dlna.dmp.model.ContentItemList;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;
import com.dortenia.mediacenter.dlna.model.DeviceItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The player (DMP) and controller (DMC) roles, built and joined as DLNAManagerService builds them
 * (one context, the player with the control point's resolver, the controller on the player), on
 * loopback against plain devices made from the server's and renderer's description templates,
 * whose services the test answers (off the hardware SystemInfoUtils allows, the project's own
 * devices answer HTTP with a bare 200). Each remote device is started after the control point, so
 * it is the one that hears the control point's search (see ControlPointTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {

    private static final String CONFIG = "com/dortenia/mediacenter/core/config/";

    private DLNAContextImpl context;
    private DigitalMediaPlayerImpl dmp;
    private DigitalMediaControllerImpl dmc;
    private final List<Device> remotes = new ArrayList<Device>();
    private Device remote;
    private File downloads;
    private final BlockingQueue<Device> added = new LinkedBlockingQueue<Device>();

    @Before
    public void setUp() throws Exception {
        Loopback.use();
        DeviceCache.getInstance().clearCache();

        context = new DLNAContextImpl();
        downloads = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads");
        downloads.mkdirs();
        LocalResourceConfiguration resources = new LocalResourceConfiguration();
        resources.setDownloadSavePath(downloads.getPath());
        context.init(RuntimeEnvironment.getApplication(), resources);
        dmp = new DigitalMediaPlayerImpl();
        dmp.attchContext(context);
        dmp.setHandlerResolver(HandlerResolverFactory.createControlPointResolver());
        dmp.getControlpoint().setHTTPPort(0);
        assertTrue(dmp.start());
        dmc = new DigitalMediaControllerImpl();
        dmc.attchContext(context);
        dmc.attchDigitalMediaPlayer(dmp);
        assertTrue(dmc.start());
        dmp.addDeviceChangeListener(new DeviceChangeListener() {
            @Override
            public void deviceAdded(Device dev) {
                added.add(dev);
            }

            @Override
            public void deviceRemoved(Device dev) {
            }
        });
    }

    @After
    public void tearDown() {
        for (Device device : remotes) {
            device.stop();
        }
        dmp.stop();
        context.shutdown();
        DeviceCache.getInstance().clearCache();
        Loopback.reset();
    }

    /**
     * Starts a plain device of this template, whose services answer through the listener, and has
     * the player find it; returns it as the player's callers carry it.
     */
    private DeviceItem find(String template, String udn, ActionListener listener) throws Exception {
        remote = new Device();
        remote.loadDescription(new ByteArrayInputStream(TemplateApplicator.applyTemplate(
                CONFIG + "deviceDescription-" + template + ".ftl", null).getBytes("UTF-8")));
        remote.setUDN(udn);
        ServiceList services = remote.getServiceList();
        for (int n = 0; n < services.size(); n++) {
            Service service = services.getService(n);
            service.loadSCPD(TemplateApplicator.applyTemplate(CONFIG + "serviceDescription-"
                    + service.getServiceNode().getNodeValue("serviceName") + ".ftl", null));
            service.setActionListener(listener);
        }
        remote.setHTTPPort(0);
        assertTrue(remote.start());
        remotes.add(remote);
        dmp.search(1);
        Device found = added.poll(5, TimeUnit.SECONDS);
        assertNotNull(found);
        assertEquals(udn, found.getUDN());
        DeviceItem item = new DeviceItem();
        item.setUdn(found.getUDN());
        return item;
    }

    private static File write(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    private static String uriOf(Device renderer) {
        return renderer.getService(ServiceType.AVTransport.getId()).getStateVariable("AVTransportURI").getValue();
    }

    private <T> AsyncTaskCallback<T> collect(final BlockingQueue<T> queue) {
        return new AsyncTaskCallback<T>() {
            @Override
            public void onCompleted(T result, int code) {
                queue.add(result);
            }
        };
    }

    private static String didl(String objects) {
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">" + objects + "</DIDL-Lite>";
    }

    /**
     * A server with a folder "Videos" (id 1) in its root, which holds one clip.
     */
    private static final ActionListener SERVER = new ActionListener() {
        @Override
        public boolean actionControlReceived(ActionRequest request, Action action) {
            String id = "Browse".equals(action.getName()) ? action.getArgumentValue("ObjectID")
                    : action.getArgumentValue("ContainerID");
            String result = "0".equals(id)
                    ? didl("<container id=\"1\" parentID=\"0\" childCount=\"1\" restricted=\"1\">"
                            + "<dc:title>Videos</dc:title><upnp:class>object.container</upnp:class></container>")
                    : didl("<item id=\"1$7\" parentID=\"1\" restricted=\"1\"><dc:title>Clip</dc:title>"
                            + "<upnp:class>object.item.videoItem</upnp:class>"
                            + "<res protocolInfo=\"http-get:*:video/mp4:*\" size=\"4096\" duration=\"0:01:40\">"
                            + "http://127.0.0.1:9/clip.mp4</res></item>");
            action.setArgumentValue("Result", result);
            action.setArgumentValue("NumberReturned", 1);
            action.setArgumentValue("TotalMatches", 1);
            action.setArgumentValue("UpdateID", 1);
            return true;
        }

        @Override
        public boolean actionControlResponsed(ActionRequest request, Action action) {
            return true;
        }
    };

    @Test
    public void findsAServerListsItsRootAndAFolderAndSendsAClipToARenderer() throws Exception {
        DeviceItem server = find("MediaServer", "uuid:00000000-0000-4000-8000-0000000000a1", SERVER);
        BlockingQueue<BrowseResponse> browsed = new LinkedBlockingQueue<BrowseResponse>();

        dmp.browseRootChildren(server, collect(browsed));
        BrowseResponse root = browsed.poll(5, TimeUnit.SECONDS);
        assertTrue(root.isSuccessed());
        ContentItemList rootItems = root.getParsedResult();
        assertEquals(1, rootItems.size());
        ContainerItem folder = (ContainerItem) rootItems.get(0);
        assertEquals("Videos", folder.getTitle());

        dmp.browseDirectChildren(server, folder.getId(), collect(browsed));
        ContentItemList clips = browsed.poll(5, TimeUnit.SECONDS).getParsedResult();
        MediaItem clip = (MediaItem) clips.get(0);
        assertEquals("Clip", clip.getTitle());
        assertEquals("http://127.0.0.1:9/clip.mp4", clip.getResourceURL());
        assertEquals("video/mp4", clip.getMimeType());
        assertEquals(4096, clip.getSize());

        // Browsed at once, 20 times each, root and folder each bring back their own items; the
        // response kept from before keeps its own.
        BlockingQueue<BrowseResponse> roots = new LinkedBlockingQueue<BrowseResponse>();
        for (int n = 0; n < 20; n++) {
            dmp.browseRootChildren(server, collect(roots));
            dmp.browseDirectChildren(server, folder.getId(), collect(browsed));
        }
        for (int n = 0; n < 20; n++) {
            assertEquals("Videos", roots.poll(5, TimeUnit.SECONDS).getParsedResult().get(0).getTitle());
            assertEquals("Clip", browsed.poll(5, TimeUnit.SECONDS).getParsedResult().get(0).getTitle());
        }
        assertEquals("Videos", root.getParsedResult().get(0).getTitle());

        BlockingQueue<SearchResponse> searched = new LinkedBlockingQueue<SearchResponse>();
        dmp.queryMediaContent(dmp.getDevice(server), folder.getId(), 0, 0,
                "upnp:class derivedfrom \"object.item.videoItem\"", null, null, collect(searched));
        ContentItemList found = MediaParser.parseResult(searched.poll(5, TimeUnit.SECONDS).getResult());
        assertEquals("Clip", found.get(0).getTitle());

        dmc.setTargetDevice(find("MediaRenderer", "uuid:00000000-0000-4000-8000-0000000000b1", RENDERER));
        assertTrue(dmc.setAVTransportURI(clip).isSuccessed());
        assertEquals("http://127.0.0.1:9/clip.mp4", uriOf(remote));
    }

    /**
     * A renderer that keeps the URI it is sent and the state, position and volume it is set to.
     */
    private static final ActionListener RENDERER = new ActionListener() {
        @Override
        public boolean actionControlReceived(ActionRequest request, Action action) {
            Service service = action.getService();
            String name = action.getName();
            if ("SetAVTransportURI".equals(name)) {
                set(service, "AVTransportURI", action.getArgumentValue("CurrentURI"));
                set(service, "TransportState", "STOPPED");
            } else if ("Play".equals(name) || "Stop".equals(name)) {
                set(service, "TransportState", "Play".equals(name) ? "PLAYING" : "STOPPED");
                set(service, "LastChange", service.getStateVariable("TransportState").getValue());
            } else if ("Seek".equals(name)) {
                set(service, "RelativeTimePosition", action.getArgumentValue("Target"));
            } else if ("GetPositionInfo".equals(name)) {
                action.setArgumentValue("TrackURI", service.getStateVariable("AVTransportURI").getValue());
                action.setArgumentValue("RelTime", service.getStateVariable("RelativeTimePosition").getValue());
            } else if ("GetTransportInfo".equals(name)) {
                action.setArgumentValue("CurrentTransportState", service.getStateVariable("TransportState").getValue());
            } else if ("SetVolume".equals(name)) {
                set(service, "Volume", action.getArgumentValue("DesiredVolume"));
            } else if ("GetVolume".equals(name)) {
                action.setArgumentValue("CurrentVolume", service.getStateVariable("Volume").getValue());
            }
            return true;
        }

        private void set(Service service, String variable, String value) {
            service.getStateVariable(variable).setValue(value);
        }

        @Override
        public boolean actionControlResponsed(ActionRequest request, Action action) {
            return true;
        }
    };

    @Test
    public void sendsAUrlToARendererPlaysItReadsThePositionAndStopsIt() throws Exception {
        DeviceItem renderer = find("MediaRenderer", "uuid:00000000-0000-4000-8000-0000000000b2", RENDERER);
        dmc.setTargetDevice(renderer);
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        dmp.addEventListener((sid, seq, name, value) -> events.add(name + "=" + value));
        dmp.subscribe(dmp.getDevice(renderer).getService(ServiceType.AVTransport.getId()), 60);
        assertEquals("LastChange=", events.poll(5, TimeUnit.SECONDS));

        assertTrue(dmc.setAVTransportURI(new URL("http://127.0.0.1:9/clip.mp4")).isSuccessed());
        assertTrue(dmc.play().isSuccessed());
        assertEquals("LastChange=PLAYING", events.poll(5, TimeUnit.SECONDS));
        assertEquals("PLAYING", dmc.getTransportInfo().getCurrentTransportState());
        assertTrue(dmc.seek(SeekMode.REL_TIME, "0:00:30").isSuccessed());
        GetPositionInfoResponse position = dmc.getPositionInfo();
        assertEquals("http://127.0.0.1:9/clip.mp4", position.getTrackURI());
        assertEquals("0:00:30", position.getRelTime());
        assertTrue(dmc.setVolume(35).isSuccessed());
        assertEquals(35, dmc.getVolume().getCurrentVolume());
        assertEquals(100, dmc.getMaxVolume());
        assertTrue(dmc.stopPlay().isSuccessed());
        assertEquals("STOPPED", dmc.getTransportInfo().getCurrentTransportState());
    }

    @Test
    public void servesALocalFileItSendsToARendererWithRanges() throws Exception {
        dmc.setTargetDevice(find("MediaRenderer", "uuid:00000000-0000-4000-8000-0000000000b3", RENDERER));
        byte[] bytes = new byte[1000];
        for (int n = 0; n < bytes.length; n++) {
            bytes[n] = (byte) n;
        }
        assertTrue(dmc.setAVTransportURI(write("clip.mp4", bytes)).isSuccessed());
        String uri = uriOf(remote);
        assertTrue(uri, uri.startsWith("http://127.0.0.1:" + dmp.getControlpoint().getHTTPPort() + "/localresource/"));

        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setRequestProperty("Range", "bytes=100-199");
        assertEquals(206, conn.getResponseCode());
        assertEquals("bytes 100-199/1000", conn.getHeaderField("Content-Range"));
        assertEquals("video/mp4", conn.getContentType());
        InputStream in = conn.getInputStream();
        byte[] body = new byte[200];
        int length = 0;
        for (int read; (read = in.read(body, length, body.length - length)) > 0; ) {
            length += read;
        }
        in.close();
        assertEquals(100, length);
        assertTrue(Arrays.equals(Arrays.copyOfRange(bytes, 100, 200), Arrays.copyOf(body, 100)));

        conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setRequestProperty("Range", "bytes=900-2000");
        assertEquals(416, conn.getResponseCode());
        conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setRequestProperty("Range", "bytes=900-1000");
        assertEquals(416, conn.getResponseCode());
    }

    @Test
    public void keepsServingTheLastFiftyLocalFilesSent() throws Exception {
        dmc.setTargetDevice(find("MediaRenderer", "uuid:00000000-0000-4000-8000-0000000000b5", RENDERER));
        List<String> uris = new ArrayList<String>();
        for (int n = 0; n < 52; n++) {
            dmc.setAVTransportURI(write("clip" + n + ".mp4", new byte[10]));
            uris.add(uriOf(remote));
        }
        assertEquals(400, ((HttpURLConnection) new URL(uris.get(0)).openConnection()).getResponseCode());
        // the one sent before the last may still be playing on another renderer
        assertEquals(200, ((HttpURLConnection) new URL(uris.get(50)).openConnection()).getResponseCode());
    }

    @Test
    public void savesAFilePushedToItsDownloadFolder() throws Exception {
        String base = "http://127.0.0.1:" + dmp.getControlpoint().getHTTPPort() + "/postdownload/";
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "song.mp3").openConnection();
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(1234);
        conn.getOutputStream().write(new byte[1234]);
        assertEquals(200, conn.getResponseCode());
        assertEquals(1234, new File(downloads, "song.mp3").length());

        conn = (HttpURLConnection) new URL(base + "..%2Fescape.mp3").openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(new byte[10]);
        assertEquals(403, conn.getResponseCode());
        assertFalse(new File(downloads.getParentFile(), "escape.mp3").exists());
    }

    @Test
    public void sendingToARendererThatIsGoneReportsTheErrorToTheCallback() throws Exception {
        dmc.setTargetDevice(find("MediaRenderer", "uuid:00000000-0000-4000-8000-0000000000b4", RENDERER));
        remote.stop();
        BlockingQueue<BaseActionResponse> responses = new LinkedBlockingQueue<BaseActionResponse>();
        dmc.setCallback(collect(responses));

        assertNull(dmc.setAVTransportURI(new URL("http://127.0.0.1:9/clip.mp4")));
        BaseActionResponse response = responses.poll(10, TimeUnit.SECONDS);
        assertNotNull(response);
        assertFalse(response.isSuccessed());
    }
}
