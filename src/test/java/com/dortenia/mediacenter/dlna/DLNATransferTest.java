package com.dortenia.mediacenter.dlna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.dortenia.mediacenter.common.database.DatabaseHelper;
import com.dortenia.mediacenter.common.database.impl.AndroidDaoImpl;
import com.dortenia.mediacenter.core.dlna.AsyncTaskCallback;
import com.dortenia.mediacenter.core.dlna.DLNAManagerService;
import com.dortenia.mediacenter.core.dlna.LocalDeviceConfiguration;
import com.dortenia.mediacenter.core.dlna.LocalResourceConfiguration;
import com.dortenia.mediacenter.core.dlna.enumeration.UploadPermission;
import com.dortenia.mediacenter.core.dlna.impl.DLNAContextImpl;
import com.dortenia.mediacenter.core.dlna.impl.HandlerResolverFactory;
import com.dortenia.mediacenter.core.dlna.service.SimpleServiceControlRegister;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.dlna.dms.MediaServer;
import com.dortenia.mediacenter.dlna.dmt.DigitalMediaTransfer;
import com.dortenia.mediacenter.dlna.dmt.ITransferListener;
import com.dortenia.mediacenter.dlna.dmt.model.TransferItem;
import com.dortenia.mediacenter.dlna.dmt.model.TransferStatus;
import com.dortenia.mediacenter.dlna.dmt.model.TransferType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The transfer roles as DLNAManagerService hands them out: downloads from a file served on
 * loopback into Transfers.db's queue, a stop and a resume, an upload to the project's own media
 * server (behind the hardware check) and the failed ends.
 */
@RunWith(RobolectricTestRunner.class)
public class DLNATransferTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DLNAManagerService manager;
    private FileServer server;
    private final List<Device> started = new CopyOnWriteArrayList<Device>();
    private final BlockingQueue<TransferItem> stops = new ArrayBlockingQueue<TransferItem>(8);
    private final List<TransferStatus> seen = new CopyOnWriteArrayList<TransferStatus>();
    private final List<Long> sizes = new CopyOnWriteArrayList<Long>();
    private DLNAContextImpl dmsContext;
    private byte[] body;

    @Before
    public void setUp() throws Exception {
        Loopback.use();
        body = new byte[300 * 1024];
        new Random(7).nextBytes(body);
        manager = new DLNAManagerService();
        LocalResourceConfiguration resources = new LocalResourceConfiguration();
        resources.setUploadSavePath(new File(app.getCacheDir(), "uploads").getPath());
        manager.initContext(app, resources);
    }

    @After
    public void tearDown() throws Exception {
        manager.shutdown();
        if (dmsContext != null) {
            dmsContext.shutdown();
        }
        for (Device device : started) {
            device.stop();
        }
        if (server != null) {
            server.close();
        }
        Loopback.reset();
    }

    /**
     * Records what the queue tells: the status rows stored at each start, then each end. First
     * waits until the queue's worker has loaded the stored rows and waits for work.
     */
    private DigitalMediaTransfer listen(final DigitalMediaTransfer dmt, final boolean accept)
            throws InterruptedException {
        for (int n = 0; n < 200 && !workerWaits(); n++) {
            Thread.sleep(10);
        }
        dmt.setTransferListener(new ITransferListener() {
            @Override
            public boolean onStart(TransferItem item, boolean exists) {
                seen.add(dmt.queryTransferList().get(0).getTransferStatus());
                return accept;
            }

            @Override
            public void onUpdate(TransferItem item) {
                sizes.add(item.getTransferSize());
            }

            @Override
            public void onStop(TransferItem item, boolean success) {
                stops.add(item);
            }
        });
        return dmt;
    }

    private static boolean workerWaits() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if ("Transfer Service".equals(t.getKey().getName()) && t.getValue().length > 0
                    && "wait".equals(t.getValue()[0].getMethodName().replaceAll("\\d+$", ""))) {
                return true;
            }
        }
        return false;
    }

    private TransferItem stopped() throws InterruptedException {
        TransferItem item = stops.poll(20, TimeUnit.SECONDS);
        assertNotNull("the transfer did not end", item);
        return item;
    }

    private List<Map<String, Object>> progressRows() {
        AndroidDaoImpl dao = new AndroidDaoImpl(app, "Transfers.db", false);
        List<Map<String, Object>> rows = new DatabaseHelper(dao)
                .query("SELECT start_pos, current_pos, end_pos FROM transferprogress");
        dao.close();
        return rows;
    }

    @Test
    public void aDownloadLandsWholeAndItsRowGoesFromWaitingToDone() throws Exception {
        server = new FileServer(body, 0);
        DigitalMediaTransfer dmt = listen(manager.getDigitalMediaTransfer(), true);
        File dest = new File(app.getFilesDir(), "dl/clip.mp4");

        assertTrue(manager.getDigitalMediaDownloader().download(server.url("/clip.mp4"), dest));

        TransferItem item = stopped();
        assertEquals(TransferStatus.SUCCESSED, item.getTransferStatus());
        assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
        assertEquals(TransferStatus.WAITING, seen.get(0));
        TransferItem row = dmt.queryDownloadList().get(0);
        assertEquals(TransferStatus.SUCCESSED, row.getTransferStatus());
        assertEquals(TransferType.DOWNLOAD, row.getTransferType());
        assertEquals(body.length, row.getTransferSize());
        assertEquals("video/mp4", row.getMimeType());
        Map<String, Object> progress = progressRows().get(0);
        assertEquals((long) body.length, progress.get("current_pos"));
        assertEquals((long) body.length, progress.get("end_pos"));
        // a finished download is handed to the media scanner
        boolean scanned = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())
                    && dest.getPath().equals(intent.getData().getPath());
        }
        assertTrue(scanned);
    }

    @Test
    public void aStoppedDownloadResumesWhereItStopped() throws Exception {
        server = new FileServer(body, 100 * 1024);
        DigitalMediaTransfer dmt = listen(manager.getDigitalMediaTransfer(), true);
        File dest = new File(app.getFilesDir(), "clip.mp4");
        assertTrue(dmt.download(server.url("/clip.mp4"), dest, "video/mp4", body.length));
        int id = dmt.queryDownloadList().get(0).getId();

        assertTrue(server.paused.await(10, TimeUnit.SECONDS));
        for (int n = 0; n < 500 && sizes.isEmpty(); n++) {
            Thread.sleep(10);
        }
        dmt.stopTransfer(id);
        server.gate.countDown();
        TransferItem item = stopped();
        assertEquals(TransferStatus.FAILED, item.getTransferStatus());
        long kept = dmt.queryDownloadList().get(0).getTransferSize();
        assertTrue("kept " + kept, kept > 0 && kept < body.length);
        assertEquals(kept, progressRows().get(0).get("current_pos"));

        assertTrue(dmt.continueTransfer(id));
        item = stopped();
        assertEquals(TransferStatus.SUCCESSED, item.getTransferStatus());
        assertEquals("bytes=" + kept + "-", server.ranges.get(1));
        assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
        assertEquals(TransferStatus.SUCCESSED, dmt.queryDownloadList().get(0).getTransferStatus());
    }

    @Test
    public void aChunkedDownloadLandsWhole() throws Exception {
        server = new FileServer(body, 0);
        listen(manager.getDigitalMediaTransfer(), true);
        File dest = new File(app.getFilesDir(), "chunked.mp4");
        assertTrue(manager.getDigitalMediaDownloader().download(server.url("/clip-chunked.mp4"), dest));
        assertEquals(TransferStatus.SUCCESSED, stopped().getTransferStatus());
        assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void aRetriedDownloadStartsOverAndLandsWhole() throws Exception {
        server = new FileServer(body, 100 * 1024);
        DigitalMediaTransfer dmt = listen(manager.getDigitalMediaTransfer(), true);
        File dest = new File(app.getFilesDir(), "clip.mp4");
        assertTrue(dmt.download(server.url("/clip.mp4"), dest, "video/mp4", body.length));
        int id = dmt.queryDownloadList().get(0).getId();
        assertTrue(server.paused.await(10, TimeUnit.SECONDS));
        for (int n = 0; n < 500 && sizes.isEmpty(); n++) {
            Thread.sleep(10);
        }
        dmt.stopTransfer(id);
        server.gate.countDown();
        assertEquals(TransferStatus.FAILED, stopped().getTransferStatus());

        assertTrue(dmt.retryTransfer(id));
        assertEquals(TransferStatus.SUCCESSED, stopped().getTransferStatus());
        assertEquals("", server.ranges.get(1));
        assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void aRefusedStartOrAMissingSourceEndsFailedAndTheQueueGoesOn() throws Exception {
        server = new FileServer(body, 0);
        DigitalMediaTransfer dmt = listen(manager.getDigitalMediaTransfer(), false);
        File refused = new File(app.getFilesDir(), "refused.mp4");
        assertTrue(dmt.download(server.url("/clip.mp4"), refused));
        assertTrue(dmt.download(server.url("/gone.mp4"), new File(app.getFilesDir(), "gone.mp4")));
        assertTrue(dmt.upload(new File(app.getFilesDir(), "nothing.mp3"), server.url("/in")));

        for (int n = 0; n < 3; n++) {
            assertEquals(TransferStatus.FAILED, stopped().getTransferStatus());
        }
        for (TransferItem row : dmt.queryTransferList()) {
            assertEquals(row.getSourceURL(), TransferStatus.FAILED, row.getTransferStatus());
        }
        assertEquals(0, refused.length());
    }

    @Test
    public void anUploadReachesTheProjectsMediaServer() throws Exception {
        final MediaServer dms = new MediaServer();
        dms.setDeviceConfiguration(allowUploads());
        dmsContext = new DLNAContextImpl();
        dmsContext.init(app, uploadsTo(new File(app.getCacheDir(), "dms")));
        dms.setDLNAContext(dmsContext);
        dms.setServiceControlResolver(new SimpleServiceControlRegister().register());
        dms.setHTTPPort(0);
        assertTrue(dms.start());
        started.add(dms);
        Device front = Loopback.front(dms, HandlerResolverFactory.createDeviceResolver());
        started.add(front);
        Device remote = Loopback.remote("deviceDescription-MediaServer.ftl", front.getHTTPPort());
        File song = new File(app.getFilesDir(), "song.mp3");
        FileOutputStream out = new FileOutputStream(song);
        out.write(body, 0, 40 * 1024);
        out.close();
        listen(manager.getDigitalMediaTransfer(), true);
        final BlockingQueue<Boolean> queued = new ArrayBlockingQueue<Boolean>(1);

        manager.getDigitalMediaUploader().upload(song, remote, new AsyncTaskCallback<Boolean>() {
            @Override
            public void onCompleted(Boolean result, int code) {
                queued.add(result);
            }
        });

        assertEquals(Boolean.TRUE, queued.poll(20, TimeUnit.SECONDS));
        TransferItem item = stopped();
        assertEquals(TransferStatus.SUCCESSED, item.getTransferStatus());
        assertEquals(TransferType.UPLOAD, item.getTransferType());
        assertEquals(Long.valueOf(8 * 1024), sizes.get(0));
        assertTrue(item.getDestURL(), item.getDestURL().contains("/importContent?id="));
        File stored = new File(new File(app.getCacheDir(), "dms"), "song.mp3");
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(stored.toPath()));
    }

    private static LocalDeviceConfiguration allowUploads() {
        LocalDeviceConfiguration config = new LocalDeviceConfiguration();
        config.setPermission(UploadPermission.PERMISSION_ALLOW);
        return config;
    }

    private static LocalResourceConfiguration uploadsTo(File dir) {
        dir.mkdirs();
        LocalResourceConfiguration resources = new LocalResourceConfiguration();
        resources.setUploadSavePath(dir.getPath());
        return resources;
    }

    /**
     * Serves one body on 127.0.0.1 at any path starting "/clip" (404 elsewhere), from the start of
     * a "Range: bytes=N-" header. With pauseAt, the first answer stops there until the gate opens,
     * then sends 10 bytes more and waits for the client to hang up.
     */
    static class FileServer extends Thread {
        final ServerSocket socket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        final List<String> ranges = new CopyOnWriteArrayList<String>();
        final CountDownLatch paused = new CountDownLatch(1);
        final CountDownLatch gate = new CountDownLatch(1);
        private final byte[] body;
        private final int pauseAt;

        FileServer(byte[] body, int pauseAt) throws Exception {
            this.body = body;
            this.pauseAt = pauseAt;
            setDaemon(true);
            start();
        }

        String url(String path) {
            return "http://127.0.0.1:" + socket.getLocalPort() + path;
        }

        void close() throws Exception {
            gate.countDown();
            socket.close();
        }

        @Override
        public void run() {
            while (!socket.isClosed()) {
                try (Socket s = socket.accept()) {
                    s.setSoTimeout(10000);
                    answer(s.getInputStream(), s.getOutputStream());
                } catch (Exception e) {
                    // the test closed the socket, or the client hung up
                }
            }
        }

        private void answer(InputStream in, OutputStream out) throws Exception {
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                head.append((char) in.read());
            }
            String path = head.substring(head.indexOf(" ") + 1, head.indexOf(" HTTP/"));
            if (!path.startsWith("/clip")) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                return;
            }
            int from = 0;
            int at = head.indexOf("Range: bytes=");
            if (at >= 0) {
                String range = head.substring(at + 7, head.indexOf("\r\n", at));
                ranges.add(range);
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            } else {
                ranges.add("");
            }
            if (path.contains("chunked")) {
                out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n".getBytes());
                for (int sent = 0; sent < body.length; sent += 8000) {
                    int n = Math.min(8000, body.length - sent);
                    out.write((Integer.toHexString(n) + "\r\n").getBytes());
                    out.write(body, sent, n);
                    out.write("\r\n".getBytes());
                }
                out.write("0\r\n\r\n".getBytes());
                return;
            }
            out.write(((from > 0 ? "HTTP/1.1 206 Partial Content" : "HTTP/1.1 200 OK")
                    + "\r\nContent-Type: video/mp4\r\nContent-Length: " + (body.length - from)
                    + "\r\nConnection: close\r\n\r\n").getBytes());
            if (pauseAt > 0 && ranges.size() == 1) {
                out.write(body, 0, pauseAt);
                out.flush();
                paused.countDown();
                gate.await(10, TimeUnit.SECONDS);
                out.write(body, pauseAt, 10);
                out.flush();
                while (in.read() >= 0) {
                    // until the client hangs up
                }
                return;
            }
            out.write(body, from, body.length - from);
        }
    }
}
