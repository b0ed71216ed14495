package com.dortenia.mediacenter.core.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortenia.mediacenter.core.http.interceptor.MultiPartRequestInterceptor;
import com.dortenia.mediacenter.core.net.HostInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTTPServerTest {

    private static final byte[] CLIP = "0123456789".getBytes(StandardCharsets.US_ASCII);

    private HTTPServerList servers;
    private int port;
    private volatile byte[] received;
    private volatile String receivedType;

    @Before
    public void startServer() {
        HttpRequestHandlerCustomRegistry registry = new HttpRequestHandlerCustomRegistry();
        registry.register("/media/.*", new HttpGetRequestHandler() {
            @Override
            protected boolean doHandle(HTTPRequest request, HTTPResponse response, HttpContext context) {
                response.setStatusCode(200);
                response.setContentType("video/mp4");
                response.setContentLength(CLIP.length);
                response.setContentInputStream(new ByteArrayInputStream(CLIP));
                return true;
            }
        });
        registry.register("/upload", new HttpPostRequestHandler() {
            @Override
            protected boolean doHandle(HTTPRequest request, HTTPResponse response, HttpContext context) {
                if (request.is100Continue()) {
                    request.returnResponse(100);
                }
                received = request.getContent();
                receivedType = request.getContentType();
                response.setStatusCode(200);
                return true;
            }
        });
        // joined the way the DLNA device joins its handlers: look up, handle, post
        HostInterface.setInterface("127.0.0.1");
        servers = new HTTPServerList();
        assertTrue(servers.open(0));
        servers.addRequestInterceptor(new MultiPartRequestInterceptor());
        servers.addRequestListener(request -> {
            HttpRequestHandler handler = registry.lookup(request.getURI());
            HTTPResponse response = new HTTPResponse();
            boolean post = true;
            try {
                post = handler.handle(request, response, new BasicHttpContext());
            } catch (Exception e) {
                response.setStatusCode(500);
            }
            if (post) {
                request.post(response);
            }
        });
        servers.start();
        port = servers.getHTTPServer(0).getBindPort();
    }

    @After
    public void stopServer() {
        servers.stop();
        servers.close();
        HostInterface.setInterface("");
    }

    private static HTTPRequest request(String method, String uri) {
        HTTPRequest request = new HTTPRequest();
        request.setMethod(method);
        request.setURI(uri);
        return request;
    }

    @Test
    public void getKeepsTheConnectionAndHeadSendsHeadersOnly() {
        HTTPRequest get = request("GET", "/media/clip");
        for (int i = 0; i < 2; i++) {
            // the second post reuses the kept connection
            HTTPResponse response = get.post("127.0.0.1", port, true);
            assertEquals(200, response.getStatusCode());
            assertEquals("video/mp4", response.getContentType());
            assertEquals("0123456789", response.getContentString());
            assertEquals("Keep-Alive", response.getConnection());
        }
        get.close();

        HTTPResponse head = request("HEAD", "/media/clip").post("127.0.0.1", port);
        assertEquals(200, head.getStatusCode());
        assertEquals(10, head.getContentLength());
        assertEquals(0, head.getContent().length);
    }

    @Test
    public void badRequestsAreRefused() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.getOutputStream().write("HELLO THERE\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // the server answers and closes the connection, so this read ends
            for (int c = in.read(); c >= 0; c = in.read()) {
                reply.write(c);
            }
            String text = reply.toString("US-ASCII");
            assertTrue(text, text.startsWith("HTTP/1.1 400 Bad Request\r\n"));
            assertTrue(text, text.contains("Connection: close\r\n"));
        }
        // a GET handler refuses a POST
        assertEquals(500, request("POST", "/media/clip").post("127.0.0.1", port).getStatusCode());
    }

    @Test
    public void uploadsArriveAfterContinueChunkedOrAsMultipart() throws Exception {
        byte[] data = new byte[100000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        HttpWatchRequest upload = new HttpWatchRequest();
        upload.setMethod("POST");
        upload.setContentType("video/mp4");
        upload.setHeader("Expect", "100-continue");
        upload.setContentLength(data.length);
        upload.setContentInputStream(new ByteArrayInputStream(data));
        HTTPResponse response = upload.post("http://127.0.0.1:" + port + "/upload");
        assertEquals(200, response.getStatusCode());
        assertArrayEquals(data, received);

        HTTPRequest chunked = request("POST", "/upload");
        chunked.setTransferEncoding("chunked");
        chunked.setContent(data);
        assertEquals(200, chunked.post("127.0.0.1", port).getStatusCode());
        assertArrayEquals(data, received);

        HTTPRequest form = request("POST", "/upload");
        form.setContentType("multipart/form-data; boundary=XyZ");
        form.setContent("--XyZ\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nhello\r\nfile\r\n--XyZ--\r\n");
        assertEquals(200, form.post("127.0.0.1", port).getStatusCode());
        assertEquals("hello\r\nfile", new String(received, StandardCharsets.UTF_8));
        assertEquals("text/plain", receivedType);
    }

    @Test
    public void anUploadThatGetsNoAnswerFails() throws Exception {
        try (ServerSocket mute = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket s = mute.accept()) {
                    s.getInputStream().read(new byte[4096]);
                } catch (Exception e) {
                }
            }).start();
            HttpWatchRequest upload = new HttpWatchRequest();
            upload.setMethod("POST");
            upload.setContentLength(CLIP.length);
            upload.setContentInputStream(new ByteArrayInputStream(CLIP));
            assertFalse(upload.post("http://127.0.0.1:" + mute.getLocalPort() + "/in").isSuccessful());
        }
    }

    @Test
    public void aPortTakenOnOneAddressOpensOnNone() throws Exception {
        InetAddress one = InetAddress.getByName("127.0.0.1");
        InetAddress two = InetAddress.getByName("127.0.0.2");
        try (ServerSocket taken = new ServerSocket(0, 1, two)) {
            int p = taken.getLocalPort();
            for (InetAddress[] binds : new InetAddress[][] {{one, two}, {two, one}}) {
                HTTPServerList list = new HTTPServerList(binds, p);
                assertFalse(list.open(p));
                assertEquals(0, list.size());
            }
        }
    }
}
