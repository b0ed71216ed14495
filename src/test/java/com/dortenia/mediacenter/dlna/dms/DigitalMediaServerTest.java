package com.dortenia.mediacenter.dlna.dms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.dortenia.mediacenter.core.dlna.DLNADevice;
import com.dortenia.mediacenter.core.dlna.LocalDeviceConfiguration;
import com.dortenia.mediacenter.core.dlna.LocalResourceConfiguration;
import com.dortenia.mediacenter.core.dlna.enumeration.ContentDirectoryPolicy;
import com.dortenia.mediacenter.core.dlna.enumeration.ServiceType;
import com.dortenia.mediacenter.core.dlna.enumeration.UploadPermission;
import com.dortenia.mediacenter.core.dlna.impl.DLNAContextImpl;
import com.dortenia.mediacenter.core.dlna.impl.HandlerResolverFactory;
import com.dortenia.mediacenter.core.dlna.media.MediaParser;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.BrowseRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.CreateObjectRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.contentdirectory.SearchRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.BrowseResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.CreateObjectResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.ExportResourceResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.GetTransferProgressResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.SearchResponse;
import com.dortenia.mediacenter.core.dlna.service.IServiceControlResolver;
import com.dortenia.mediacenter.core.dlna.service.SimpleServiceControlRegister;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentDirectory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.DIDLLite;
import com.dortenia.mediacenter.core.dlna.handler.interceptor.UploadRequestHandlerInterceptor;
import com.dortenia.mediacenter.core.http.HttpRequestHandlerResolver;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.dlna.Loopback;
import com.dortenia.mediacenter.dlna.dmp.model.ContentItem;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;
import com.dortenia.mediacenter.dlna.dms.impl.DigitalMediaServerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The media server as DigitalMediaServerImpl sets it up, sharing a folder the test fills, reached
 * through Loopback's front: GET, HEAD and /importContent to the server's handlers, SOAP to its
 * services.
 */
@RunWith(RobolectricTestRunner.class)
public class DigitalMediaServerTest {

    private DLNAContextImpl context;
    private DigitalMediaServerImpl server;
    private LocalDeviceConfiguration configuration;
    private Device front;
    private Device remote;
    private File shared;
    private File uploads;
    private String base;

    @Before
    public void setUp() throws Exception {
        Loopback.use();

        Application app = RuntimeEnvironment.getApplication();
        shared = new File(app.getCacheDir(), "shared");
        write(new File(shared, "bay.mp3"), 1000);
        write(new File(shared, "sun.mp3"), 500);
        write(new File(shared, "sea.jpg"), 300);
        write(new File(shared, "sub/film.mp4"), 200);
        write(new File(shared, "notes.txt"), 10);
        uploads = new File(app.getCacheDir(), "uploads");
        uploads.mkdirs();
        LocalResourceConfiguration resources = new LocalResourceConfiguration();
        resources.setUploadSavePath(uploads.getPath());
        context = new DLNAContextImpl();
        context.init(app, resources);

        configuration = new LocalDeviceConfiguration();
        configuration.setPermission(UploadPermission.PERMISSION_ALLOW);
        server = new DigitalMediaServerImpl(context);
        IServiceControlResolver controls = new SimpleServiceControlRegister().register();
        server.setServiceControlResolver(controls);
        HttpRequestHandlerResolver handlers = HandlerResolverFactory.createDeviceResolver();
        server.setHandlerResolver(handlers);
        server.setDeviceConfiguration(configuration);
        server.setContentDirectoryPolicy(ContentDirectoryPolicy.CustomDirectory);
        assertTrue(server.addShareDirectory(shared));
        DLNADevice device = ((ContentDirectory) controls
                .lookup(ServiceType.ContentDirectory.getId())).getDevice();
        device.setHTTPPort(0);
        assertTrue(server.start());

        front = Loopback.front(device, handlers);
        base = "http://127.0.0.1:" + front.getHTTPPort();
        remote = Loopback.remote("deviceDescription-MediaServer.ftl", front.getHTTPPort());

        // the folder is scanned on the update thread's first wake
        for (int n = 0; n < 100 && browse(folderId(), "BrowseDirectChildren", 0, 0, "").getTotalMaches() < 4; n++) {
            Thread.sleep(100);
        }
    }

    @After
    public void tearDown() {
        front.stop();
        server.stop();
        context.shutdown();
        Loopback.reset();
    }

    private static void write(File file, int length) throws Exception {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        for (int n = 0; n < length; n++) {
            out.write(n % 251);
        }
        out.close();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private BrowseResponse browse(String id, String flag, int start, int count, String sort) {
        BrowseRequest request = new BrowseRequest(remote);
        request.setObjectID(id);
        request.setBrowseFlag(flag);
        request.setStartingIndex(start);
        request.setRequestedCount(count);
        request.setFilter("*");
        request.setSortCriteria(sort);
        return (BrowseResponse) request.post();
    }

    private String folderId() {
        return browse("0", "BrowseDirectChildren", 0, 0, "").getParsedResult().get(0).getId().getId();
    }

    /** The titles in the result's order (a player's parser lists containers first). */
    private List<String> titles(String result) {
        DIDLLite didl = new DIDLLite(result);
        List<String> titles = new ArrayList<String>();
        for (int n = 0; n < didl.getNContentNodes(); n++) {
            titles.add(didl.getContentNode(n).getTitle());
        }
        return titles;
    }

    private SearchResponse search(String criteria) {
        SearchRequest request = new SearchRequest(remote);
        request.setContainerID("0");
        request.setSearchCriteria(criteria);
        request.setFilter("*");
        request.setSortCriteria("+dc:title");
        return (SearchResponse) request.post();
    }

    private String idOf(String title) {
        return MediaParser.parseResult(search("dc:title = \"" + title + "\"").getResult()).get(0)
                .getId().getId();
    }

    private HttpURLConnection open(String path, String method) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setRequestMethod(method);
        conn.setRequestProperty("Connection", "close");
        return conn;
    }

    private CreateObjectResponse create(String name) throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        write(local, 700);
        CreateObjectRequest create = new CreateObjectRequest(remote);
        create.setContainerID("DLNA.ORG_AnyContainer");
        create.setElements(local);
        CreateObjectResponse created = (CreateObjectResponse) create.post();
        assertTrue(created.isSuccessed());
        return created;
    }

    private int upload(String importUri, byte[] body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(importUri).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(body.length);
        conn.getOutputStream().write(body);
        return conn.getResponseCode();
    }

    @Test
    public void browsesTheRootAndTheSharedFolderAndPagesIt() throws Exception {
        BrowseResponse root = browse("0", "BrowseDirectChildren", 0, 0, "");
        assertTrue(root.isSuccessed());
        assertEquals(1, root.getTotalMaches());
        ContentItem folder = root.getParsedResult().get(0);
        assertTrue(folder.isContainerItem());
        assertEquals("shared", folder.getTitle());
        assertEquals("0", folder.getParentId().getId());
        assertTrue(root.getResult().contains("childCount=\"4\""));

        // the text file is not shared; the sub folder is a container of its own
        BrowseResponse page = browse(folder.getId().getId(), "BrowseDirectChildren", 1, 2, "+dc:title");
        assertEquals(2, page.getNumberReturned());
        assertEquals(4, page.getTotalMaches());
        assertEquals("[sea, sub]", titles(page.getResult()).toString());
        BrowseResponse last = browse(folder.getId().getId(), "BrowseDirectChildren", 2, 5, "-dc:title");
        assertEquals("[sea, bay]", titles(last.getResult()).toString());

        BrowseResponse item = browse(idOf("bay"), "BrowseMetadata", 0, 1, "");
        assertEquals(1, item.getNumberReturned());
        assertTrue(item.getResult().contains("/resource?id=" + idOf("bay")));
        assertTrue(item.getResult().contains("audio/mpeg"));

        // the filter leaves out what it does not name, the sort what it cannot sort by
        BrowseRequest titlesOnly = new BrowseRequest(remote);
        titlesOnly.setObjectID(idOf("bay"));
        titlesOnly.setBrowseFlag("BrowseMetadata");
        titlesOnly.setFilter("dc:title");
        String result = ((BrowseResponse) titlesOnly.post()).getResult();
        assertTrue(result.contains("bay"));
        assertFalse(result.contains("<res"));
        assertEquals(709, browse("0", "BrowseDirectChildren", 0, 0, "+upnp:genre").getCode());

        BaseActionResponse unknown = browse("no-such-id", "BrowseMetadata", 0, 1, "");
        assertFalse(unknown.isSuccessed());
        assertEquals(701, unknown.getCode());
    }

    @Test
    public void searchesByTitleAndByClass() throws Exception {
        SearchResponse audio = search("upnp:class derivedfrom \"object.item.audioItem\"");
        assertEquals(2, audio.getTotalMaches());
        assertEquals("[bay, sun]", titles(audio.getResult()).toString());

        SearchResponse both = search("(upnp:class derivedfrom \"object.item.audioItem\") and "
                + "(dc:title contains \"S\")");
        assertEquals("[sun]", titles(both.getResult()).toString());
        SearchResponse either = search("dc:title = \"film\" or dc:title = \"sea\"");
        assertEquals("[film, sea]", titles(either.getResult()).toString());

        assertEquals(708, search("dc:title contains").getCode());
    }

    @Test
    public void servesAResourceWholeAndByRangeWithItsDlnaHeaders() throws Exception {
        byte[] bay = read(new FileInputStream(new File(shared, "bay.mp3")));
        String path = "/resource?id=" + idOf("bay");

        HttpURLConnection whole = open(path, "GET");
        whole.setRequestProperty("getcontentFeatures.dlna.org", "1");
        whole.setRequestProperty("transferMode.dlna.org", "Streaming");
        assertEquals(200, whole.getResponseCode());
        assertEquals("audio/mpeg", whole.getContentType());
        assertTrue(whole.getHeaderField("contentFeatures.dlna.org").contains("DLNA.ORG_PN=MP3"));
        assertEquals("Streaming", whole.getHeaderField("transferMode.dlna.org"));
        assertArrayEquals(bay, read(whole.getInputStream()));

        HttpURLConnection range = open(path, "GET");
        range.setRequestProperty("Range", "bytes=100-199");
        assertEquals(206, range.getResponseCode());
        assertEquals("bytes 100-199/1000", range.getHeaderField("Content-Range"));
        byte[] part = new byte[100];
        System.arraycopy(bay, 100, part, 0, 100);
        assertArrayEquals(part, read(range.getInputStream()));

        HttpURLConnection head = open(path, "HEAD");
        assertEquals(200, head.getResponseCode());
        assertEquals("1000", head.getHeaderField("Content-Length"));

        // an image takes no byte range; an unknown object is a bad request
        HttpURLConnection image = open("/resource?id=" + idOf("sea"), "GET");
        image.setRequestProperty("Range", "bytes=0-9");
        assertEquals(406, image.getResponseCode());
        assertEquals(400, open("/resource?id=no-such-id", "GET").getResponseCode());
    }

    @Test
    public void uploadsAreTakenWithAllowOrAskAndRefusedWithReject() throws Exception {
        CreateObjectResponse created = create("song.mp3");
        byte[] body = read(new FileInputStream(new File(shared, "sun.mp3")));
        assertEquals(200, upload(created.getImportURI(), body));
        assertArrayEquals(body, read(new FileInputStream(new File(uploads, "song.mp3"))));

        // an item whose title already ends in its type's extension keeps that name
        MediaItem titled = new MediaItem();
        titled.setTitle("kept.mp3");
        titled.setObjectClass("object.item.audioItem.musicTrack");
        titled.setProtocolInfo("http-get:*:audio/mpeg:*");
        CreateObjectRequest request = new CreateObjectRequest(remote);
        request.setContainerID("DLNA.ORG_AnyContainer");
        request.setElements(titled);
        assertEquals(200, upload(((CreateObjectResponse) request.post()).getImportURI(), body));
        assertTrue(new File(uploads, "kept.mp3").exists());

        // ASK waits for the user's answer, given by the dialog's broadcast
        configuration.setPermission(UploadPermission.PERMISSION_ASK);
        final String askUri = create("asked.mp3").getImportURI();
        final byte[] asked = body;
        FutureTask<Integer> answer = new FutureTask<Integer>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return upload(askUri, asked);
            }
        });
        new Thread(answer).start();
        Application app = RuntimeEnvironment.getApplication();
        Intent dialog = null;
        for (int n = 0; n < 100 && dialog == null; n++) {
            Thread.sleep(50);
            dialog = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(UploadRequestHandlerInterceptor.ACTION_UPLOAD_ALLOW_DIALOG, dialog.getAction());
        for (int n = 0; n < 100 && !answer.isDone(); n++) {
            app.sendBroadcast(new Intent(UploadRequestHandlerInterceptor.ACTION_UPLOAD_ALLOW)
                    .putExtra(UploadRequestHandlerInterceptor.KEY_ASK_RESULT, true));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(200, (int) answer.get());
        assertTrue(new File(uploads, "asked.mp3").exists());

        configuration.setPermission(UploadPermission.PERMISSION_REJECT);
        CreateObjectResponse refused = create("tune.mp3");
        assertEquals(400, upload(refused.getImportURI(), body));
        assertFalse(new File(uploads, "tune.mp3").exists());
    }

    @Test
    public void exportsAndImportsResourcesAndTellsTheirProgress() throws Exception {
        String bayUri = base + "/resource?id=" + idOf("bay");
        byte[] bay = read(new FileInputStream(new File(shared, "bay.mp3")));

        ExportResourceResponse exported = (ExportResourceResponse) Loopback.post(remote, new ExportResourceResponse(),
                "ExportResource", "SourceURI", bayUri, "DestinationURI", create("copy.mp3").getImportURI());
        assertTrue(exported.isSuccessed());
        String transfer = exported.getTransferID();
        GetTransferProgressResponse state = progress(transfer);
        for (int n = 0; n < 100 && !"COMPLETED".equals(state.getTransferStatus()); n++) {
            Thread.sleep(50);
            state = progress(transfer);
        }
        assertEquals("COMPLETED", state.getTransferStatus());
        assertEquals(1000, state.getTransferTotal());
        assertArrayEquals(bay, read(new FileInputStream(new File(uploads, "copy.mp3"))));
        assertTrue(Loopback.post(remote, new BaseActionResponse(), "StopTransferResource", "TransferID", transfer).isSuccessed());
        assertEquals("COMPLETED", progress(transfer).getTransferStatus());

        assertTrue(Loopback.post(remote, new BaseActionResponse(), "ImportResource",
                "SourceURI", bayUri, "DestinationURI", create("fetched.mp3").getImportURI()).isSuccessed());
        File fetched = new File(uploads, "fetched.mp3");
        for (int n = 0; n < 100 && fetched.length() < 1000; n++) {
            Thread.sleep(50);
        }
        assertArrayEquals(bay, read(new FileInputStream(fetched)));

        assertEquals(717, progress("99").getCode());

        // only this server's own resource is sent out, not one on another host that carries its id
        assertEquals(714, Loopback.post(remote, new ExportResourceResponse(), "ExportResource", "SourceURI",
                "http://media.example.invalid:8080/resource?id=" + idOf("bay"), "DestinationURI",
                create("other.mp3").getImportURI()).getCode());
    }

    private GetTransferProgressResponse progress(String transfer) {
        return (GetTransferProgressResponse) Loopback.post(remote, new GetTransferProgressResponse(),
                "GetTransferProgress", "TransferID", transfer);
    }

    @Test
    public void destroyingAnObjectTakesItOutOfTheTreeAndKeepsItsFile() throws Exception {
        assertTrue(Loopback.post(remote, new BaseActionResponse(), "DestroyObject", "ObjectID", idOf("sun")).isSuccessed());
        assertEquals(1, search("upnp:class derivedfrom \"object.item.audioItem\"").getTotalMaches());
        assertTrue(new File(shared, "sun.mp3").exists());

        assertEquals(711, Loopback.post(remote, new BaseActionResponse(), "DestroyObject", "ObjectID", "0").getCode());
    }

    /** A media store holding one song, the shared bay.mp3. */
    public static class OneSongStore extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().startsWith("/external/audio/media") && !uri.getPath().endsWith("genres")) {
                File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared/bay.mp3");
                Object[] values = { "_id", 5, "_data", song.getPath(), "title", "Bay",
                    "mime_type", "audio/mpeg", "_size", 1000, "duration", 61000,
                    "date_modified", 1700000000, "artist", "Waves", "album", "Coast" };
                Object[] row = new Object[projection.length];
                for (int n = 0; n < values.length; n += 2) {
                    int column = Arrays.asList(projection).indexOf(values[n]);
                    if (column >= 0) {
                        row[column] = values[n + 1];
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theMediaStorePolicySharesTheStoresMediaByKind() throws Exception {
        Robolectric.buildContentProvider(OneSongStore.class).create("media");
        server.setContentDirectoryPolicy(ContentDirectoryPolicy.MediaStore);

        BrowseResponse root = browse("0", "BrowseDirectChildren", 0, 0, "");
        assertEquals("[Image, Audio, Video]", titles(root.getResult()).toString());
        assertTrue(root.getResult().contains("id=\"audio_\" parentID=\"0\" restricted=\"0\" childCount=\"1\""));

        BrowseResponse audio = browse("audio_", "BrowseDirectChildren", 0, 0, "");
        assertEquals(1, audio.getTotalMaches());
        MediaItem song = (MediaItem) audio.getParsedResult().get(0);
        assertEquals("Bay", song.getTitle());
        assertTrue(audio.getResult().contains("<upnp:artist>Waves</upnp:artist>"));
        assertEquals("00:01:01", song.getDuration());
        assertTrue(song.getResourceURL().endsWith("/resource?id=audio_5"));
        HttpURLConnection get = open("/resource?id=audio_5", "GET");
        assertEquals(200, get.getResponseCode());
        assertArrayEquals(read(new FileInputStream(new File(shared, "bay.mp3"))),
                read(get.getInputStream()));
    }

    @Test
    public void aChunkedUploadCutShortIsStillAnswered() throws Exception {
        URL url = new URL(create("cut.mp3").getImportURI());
        try (Socket s = new Socket("127.0.0.1", url.getPort())) {
            s.setSoTimeout(10000);
            s.getOutputStream().write(("POST " + url.getFile() + " HTTP/1.1\r\nHost: 127.0.0.1\r\n"
                    + "Transfer-Encoding: chunked\r\n\r\n10\r\nabc").getBytes("US-ASCII"));
            s.shutdownOutput();
            assertTrue(s.getInputStream().read() >= 0);
        }
    }
}
