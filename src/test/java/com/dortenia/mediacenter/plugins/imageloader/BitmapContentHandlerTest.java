package com.dortenia.mediacenter.plugins.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The image loader decodes a PNG from loopback http and from a file: URL, and keeps bitmaps in its
 * byte-sized cache.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapContentHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void assertRed(Bitmap bitmap) {
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(20, 15));
    }

    @Test
    public void aPngFromHttpOrAFileIsDecodedAndTheCacheKeepsItsSize() throws Exception {
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        HTTPServer server = new HTTPServer();
        assertTrue(server.open("127.0.0.1", 0));
        server.addRequestListener(request -> {
            HTTPResponse response = new HTTPResponse();
            response.setStatusCode(200);
            response.setContentType("image/png");
            response.setContent(png.toByteArray());
            request.post(response);
        });
        server.start();
        try {
            BitmapContentHandler handler = new BitmapContentHandler(app);
            URL http = new URL("http://127.0.0.1:" + server.getBindPort() + "/pic.png");
            Bitmap fromHttp = handler.getContent(http.openConnection());
            assertRed(fromHttp);

            File file = new File(app.getFilesDir(), "pic.png");
            Files.write(file.toPath(), png.toByteArray());
            URL local = new URL(null, Uri.fromFile(file).toString(),
                    new ContentURLStreamHandlerFactory(app.getContentResolver()).createURLStreamHandler("file"));
            Bitmap fromFile = handler.getContent(local.openConnection());
            assertRed(fromFile);

            // a load cancelled before it starts gives no bitmap
            try {
                handler.getBitmapContent(http.openConnection(), command -> command.cancel());
                fail("a cancelled load was decoded");
            } catch (IOException expected) {
            }

            // room for one bitmap: the older one goes
            HardBitmapCache cache = new HardBitmapCache(fromHttp.getByteCount());
            cache.putBitmap("http", fromHttp);
            cache.putBitmap("file", fromFile);
            assertNull(cache.getBitmap("http"));
            assertSame(fromFile, cache.getBitmap("file"));
        } finally {
            server.stop();
            server.close();
        }
    }
}
