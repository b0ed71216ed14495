/*
 * Fetches an image from a URL connection and decodes it into an RGB_565 bitmap, shrunk by a sample
 * size so its pixel count stays within about 1920×1920. Each decode takes two passes: one read
 * decodes only the image bounds to choose the sample size, and a second, fresh read decodes the
 * pixels. HTTP URLs go through a new Apache client per call, built from static shared parameters
 * and scheme registry; it re-issues the request for each pass and falls back to decoding from a
 * temporary file. Other URLs are simply reopened. A cancel command handed to an optional callback
 * lets another thread stop the current decode and close the active stream.
 */
package com.dortenia.mediacenter.plugins.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dortenia.mediacenter.core.util.LocalStorageProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MalformedChunkCodingException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class BitmapContentHandler extends ContentHandler {

    /**
     * Pixel limit used for both width and height when sizing a decode; getBitmapContent passes it
     * for both.
     */
    public static final int MAX_RESOLUTION = 1920;

    /**
     * Sentinel passed as minSideLength or maxNumOfPixels to switch that constraint off in
     * computeInitialSampleSize.
     */
    private static final int UNCONSTRAINED = -1;

    private static final int MAX_RESOLUTION_WIDTH = MAX_RESOLUTION;

    private static final int MAX_RESOLUTION_HEIGHT = MAX_RESOLUTION;

    /**
     * 连接超时时间
     */
    public static final int TIMEOUT_MILLISEC = 30000;// 30s

    /**
     * 协议参数
     */
    public static final HttpParams HTTP_PARAMS;

    public static final SchemeRegistry SCHEME_REGISTRY = new SchemeRegistry();

    /**
     * 应用上下文
     */
    private Context context;

    /**
     * 初始化协议参数
     */
    static {
        // Shared by every client this class builds: stale-connection checking is off, and both
        // connecting and waiting for data time out after 30 seconds.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLISEC);
        HttpProtocolParams.setUserAgent(params, "ImageLoader DLNADOC/1.50");
        HTTP_PARAMS = params;
    }

    /**
     * 初始化协议模式参数
     */
    static {
        // Maps http and https to their default ports; the registry is static and used by every
        // connection manager created here.
        SCHEME_REGISTRY.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        SCHEME_REGISTRY.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));
    }

    /**
     * 构造函数
     * 
     * @param context
     *            应用上下文
     */
    public BitmapContentHandler(Context context) {
        this.context = context;
    }

    /**
     * 计算初始采样
     * 
     * @param options
     *            解码选项对象
     * @param minSideLength
     *            传递最小边长度
     * @param maxNumOfPixels
     *            传递最大像素数
     * @return 初始化采样值
     */
    public static int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        // outWidth and outHeight must already be filled by a bounds-only decode. lowerBound is the
        // smallest factor that brings the pixel count under maxNumOfPixels. upperBound is the
        // largest factor that keeps both sides at least minSideLength.
        int w = options.outWidth;
        int h = options.outHeight;

        // For a 4000×3000 image with a 3686400-pixel cap, sqrt(12000000 / 3686400) ≈ 1.80, which
        // rounds up to a lowerBound of 2.
        int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1 : (int) Math
                .ceil(Math.sqrt((double) w * h / maxNumOfPixels));

        // With minSideLength 960, floor(4000/960) = 4 and floor(3000/960) = 3, so upperBound is 3;
        // 128 is the ceiling when no side length is set.
        int upperBound = (minSideLength == UNCONSTRAINED) ? 128 : (int) Math
                .min(Math.floor((double) w / minSideLength), Math
                        .floor((double) h / minSideLength));

        // When both limits cannot be met, the pixel cap takes priority; in the example 3 ≥ 2, so
        // the side-length factor 3 is returned.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if ((maxNumOfPixels == UNCONSTRAINED)
                && (minSideLength == UNCONSTRAINED)) {
            return 1;
        } else if (minSideLength == UNCONSTRAINED) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 计算大小
     * 
     * @param options
     *            解码选项对象
     * @param minSideLength
     *            传递最小边长度
     * @param maxNumOfPixels
     *            传递最大像素数
     * @return 初始化大小的采样值
     */
    public static int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        // 计算一个初始化的sample size
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);
        // The example's initial 3 becomes 4, giving a 1000×750 decode, and an initial 10 becomes
        // (10 + 7) / 8 * 8 = 16. Rounding only grows the factor, so the image is never larger than
        // the initial size allows.
        int sampleSize;
        // 不大于8时取不小于初始值的2的幂，大于8时取8的倍数
        if (initialSize <= 8) {
            sampleSize = 1;
            while (sampleSize < initialSize) {
                sampleSize <<= 1;
            }
        } else {
            sampleSize = (initialSize + 7) / 8 * 8;
        }
        return sampleSize;
    }

    /**
     * 计算sample值
     * 
     * @param path
     *            图片输入流
     * @param maxWidth
     *            传递最大宽度
     * @param maxHeight
     *            传递最大高度
     * @return sample值
     */
    private static int computeSampleSize(InputStream path, int maxWidth,
            int maxHeight) {
        // The bounds decode consumes data from the stream, so the pixel decode needs a new stream,
        // which both callers open.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置只对图片进行边界解码
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(path, null, options);
        // With the 1920×1920 limit this gives minSideLength 960 and maxNumOfPixels 3686400;
        // halving the shorter limit lets the side-length bound accept a coarser factor.
        int minSideLength = Math.min(maxWidth, maxHeight) / 2;
        int maxNumOfPixels = maxWidth * maxHeight;
        return computeSampleSize(options, minSideLength, maxNumOfPixels);
    }

    /**
     * 关闭输入流，清除流内容
     * 
     * @param entity
     *            Http请求实体
     * @throws IOException
     */
    private void consumeContent(HttpEntity entity) throws IOException {
        // Drains the rest of the body so the client's single connection is released before the
        // next request; a broken chunked ending is ignored because the body is being thrown away
        // anyway.
        try {
            entity.consumeContent();
        } catch (MalformedChunkCodingException e) {
            // Ignore.
        }
    }

    /**
     * 通过连接创建为位图
     * 
     * @param connection
     *            传递uri连接对象
     * @param maxWidth
     *            传递最大宽度
     * @param maxHeight
     *            传递最大高度
     * @return
     * @throws IOException
     */
    private Bitmap createFromURL(URLConnection connection, int maxWidth,
            int maxHeight) throws IOException {
        // inScaled false keeps the sampled size from being rescaled for screen density; RGB_565
        // uses two bytes per pixel.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;

        // 计算sample值
        InputStream boundsStream = connection.getInputStream();
        // The first stream serves only the bounds pass and is closed even if sizing throws.
        try {
            options.inSampleSize = computeSampleSize(new BlockingFilterInputStream(
                    boundsStream), maxWidth, maxHeight);
        } finally {
            boundsStream.close();
        }

        // 重新获取流并解析
        InputStream stream = connection.getURL().openConnection()
                .getInputStream();
        // The bounds pass consumed the first stream, so a new connection to the same URL supplies
        // the pixel data.
        InputStream imageStream = new BlockingFilterInputStream(stream);
        options.inDither = false;

        // 解码完整图片
        options.inJustDecodeBounds = false;

        // 开始解析
        try {
            return BitmapFactory.decodeStream(imageStream, null, options);
        } finally {
            // The raw stream is closed even when decoding throws; a null from decodeStream is
            // returned to getBitmapContent, which turns it into an IOException.
            stream.close();
        }
    }

    /**
     * 本地写临时文件后解析
     * 
     * @param stream
     * @param contentLength
     * @param options
     * @return
     */
    private Bitmap decodeWithLocalFile(InputStream stream, long contentLength,
            BitmapFactory.Options options) {
        // 获取文件
        String tmpUrl = LocalStorageProvider.getTempStoragePath(context);
        // The name comes from System.nanoTime, so separate calls normally write separate files in
        // the temp directory.
        File tmpFile = new File(tmpUrl + File.separatorChar + System.nanoTime());
        if (writeFile(stream, contentLength, tmpFile)) {
            // 写入内容成功，解析
            Bitmap bitmap = BitmapFactory
                    .decodeFile(tmpFile.getAbsolutePath(), options);
            // The file is removed on both paths; writeFile has already closed the input stream.
            tmpFile.delete();
            return bitmap;
        } else {
            tmpFile.delete();
            return null;
        }
    }

    /**
     * 读取字节流
     * 
     * @param inStream
     * @return
     * @throws Exception
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        // Reads in 1 KB chunks until end of stream, holding the whole body in memory, and closes
        // the input stream itself.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

    /**
     * 从流写入文件
     * 
     * @param inputStream
     * @param contentLength
     * @param tmpFile
     */
    public static boolean writeFile(InputStream inputStream,
            long contentLength, File tmpFile) {
        // A null stream returns false before any file is touched.
        if (inputStream == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            // If directory or file creation fails, createNewFile or FileOutputStream throws and
            // the method returns false.
            if (!tmpFile.getParentFile().exists()) {
                tmpFile.getParentFile().mkdirs();
            }
            if (!tmpFile.exists()) {
                tmpFile.createNewFile();
            }
            fos = new FileOutputStream(tmpFile);
            byte[] bytes = new byte[524288]; // 512K
            // 已知长度时每次最多读取剩余长度，否则按缓冲区大小读取
            long balanceLength = contentLength > 0L ? (512 * 1024 >= contentLength ? contentLength : 512 * 1024)
                    : 512 * 1024;
            // With a known length each read asks for at most the bytes still missing. For a
            // 700000-byte body the first read asks for 524288 and the next for 175712, after which
            // the remaining 0 ends the loop. A length of 0 or less means unknown, and each read
            // asks for 512 KB until end of stream.
            int c = inputStream.read(bytes, 0, (int) balanceLength);
            long transferred = 0;
            // A read returning 0 or -1 ends the copy, and the file keeps whatever was written so
            // far.
            while (c > 0 && (contentLength <= 0L || transferred < contentLength)) {
                fos.write(bytes, 0, c);
                transferred += c;
                balanceLength = contentLength > 0L ? (512 * 1024 >= contentLength
                        - transferred ? contentLength - transferred : 512 * 1024)
                        : 512 * 1024;
                if (balanceLength <= 0L) {
                    break;
                }
                c = inputStream.read(bytes, 0, (int) balanceLength);
            }
            fos.flush();
        } catch (Exception e) {
            // A failed copy leaves no partial file behind.
            tmpFile.delete();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                // On every path past the null check the input stream is closed here, so callers
                // must not read it afterwards.
                inputStream.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * 从HttpURL获取流
     * 
     * @param url
     * @return
     * @throws IOException
     */
    public Bitmap createFromHttpURL(URL url, int maxWidth, int maxHeight,
            CancelCallback callback) throws IOException {
        Bitmap bitmap = null;
        // The command reaches the callback before any request, so a cancel can arrive at any time;
        // it is checked before connecting, after the bounds pass and after the full decode.
        CancelDecodeCommand decodeCommand = new CancelDecodeCommand();
        if (callback != null) {
            callback.backCancelCommand(decodeCommand);
        }

        // Each call gets its own single-connection manager and client, which is why every body is
        // drained before the same client sends another request.
        SingleClientConnManager connManager = new SingleClientConnManager(
                HTTP_PARAMS, SCHEME_REGISTRY);
        HttpClient httpClient = new DefaultHttpClient(connManager, HTTP_PARAMS);

        HttpResponse response = null;
        HttpGet get = null;
        try {
            if (decodeCommand.isCancelled()) {
                return null;
            }
            get = new HttpGet(url.toURI());
            get.setHeader("Connection", "Keep-Alive");
            get.setHeader("transferMode.dlna.org", "Interactive");
            response = httpClient.execute(get);
            // Only a 200 response is decoded; any other status or a missing entity leaves bitmap
            // null.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inDither = true;
                    InputStream inputStream = entity.getContent();
                    InputStream stream = new BlockingFilterInputStream(
                            inputStream);
                    // The command is pointed at the current stream and options so cancel() acts on
                    // whatever is being read now; it is re-pointed for each new stream.
                    decodeCommand.setBitmapInputStream(stream);
                    decodeCommand.setBitmapOptions(options);
                    // computeSampleSize decodes bounds into its own options object, so this
                    // instance only receives the resulting inSampleSize.
                    options.inSampleSize = computeSampleSize(stream, maxWidth,
                            maxHeight);
                    stream.close();
                    if (decodeCommand.isCancelled()) {
                        return null;
                    }
                    // The first body was only partly read, so it is drained before the same
                    // request is executed again for the pixel pass.
                    consumeContent(entity);
                    try {
                        response = httpClient.execute(get);
                    } catch (ClientProtocolException e) {
                        // On a protocol error the request is aborted and the old manager shut
                        // down. A fresh manager, client and request then make one more attempt; if
                        // that fails too, the outer catch ends the call with a null bitmap.
                        get.abort();
                        connManager.shutdown();
                        connManager = new SingleClientConnManager(HTTP_PARAMS,
                                SCHEME_REGISTRY);
                        httpClient = new DefaultHttpClient(connManager,
                                HTTP_PARAMS);
                        get = new HttpGet(url.toURI());
                        get.setHeader("Connection", "Keep-Alive");
                        get.setHeader("transferMode.dlna.org", "Interactive");
                        response = httpClient.execute(get);
                    }
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        entity = response.getEntity();
                        if (entity != null) {
                            inputStream = entity.getContent();
                            stream = new BlockingFilterInputStream(inputStream);
                            options.inDither = false;
                            options.inJustDecodeBounds = false;
                            decodeCommand.setBitmapInputStream(stream);
                            decodeCommand.setBitmapOptions(options);
                            // Decodes at the computed inSampleSize with dithering off.
                            bitmap = BitmapFactory.decodeStream(stream, null,
                                    options);
                            stream.close();
                            // A cancel during decoding discards the result even if a bitmap was
                            // produced.
                            if (decodeCommand.isCancelled()) {
                                return null;
                            }
                            // If decoding the stream yields null, the body is fetched a third
                            // time, copied to a temporary file and decoded from the file with the
                            // same options and sample size.
                            if (bitmap == null) {
                                consumeContent(entity);
                                response = httpClient.execute(get);
                                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                    entity = response.getEntity();
                                    if (entity != null) {
                                        bitmap = decodeWithLocalFile(entity
                                                .getContent(), entity
                                                .getContentLength(), options);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 出错时返回当前已解析的位图
        } finally {
            // On every exit the request is aborted and the current client's manager is shut down.
            // After the retry path this is the rebuilt manager, since the old one was already shut
            // down.
            if (get != null) {
                get.abort();
            }
            httpClient.getConnectionManager().shutdown();
        }
        // Null here means cancellation, a non-200 status, a failed decode or an exception
        // swallowed above.
        return bitmap;
    }

    /**
     * 获取位图内容，可通过回调取得取消命令
     * 
     * @return
     */
    public Bitmap getBitmapContent(URLConnection connection,
            CancelCallback callback) throws IOException {
        Bitmap bitmap = null;
        // An HTTP connection contributes only its URL: it is never read, and a new client makes
        // the requests with the cancel callback. Any other connection goes through createFromURL
        // without cancellation.
        if (connection instanceof HttpURLConnection) {
            bitmap = createFromHttpURL(connection.getURL(), MAX_RESOLUTION_WIDTH, MAX_RESOLUTION_HEIGHT, callback);
        } else {
            bitmap = createFromURL(connection, MAX_RESOLUTION_WIDTH, MAX_RESOLUTION_HEIGHT);
        }
        // Both paths return null when decoding fails, so the null becomes an IOException here and
        // callers never receive a null bitmap.
        if (bitmap == null) {
            throw new IOException("Image could not be decoded");
        }
        return bitmap;
    }

    /**
     * 获取位图信息
     */
    @Override
    public Bitmap getContent(URLConnection connection) throws IOException {
        // This entry point cannot receive the cancel command, so it passes no callback.
        return getBitmapContent(connection, null);
    }

    /**
     * Cancellation state shared between the decoding thread, which sets the stream and options,
     * and the thread calling cancel(); the volatile fields make each update visible across threads
     * without locking.
     */
    static class CancelDecodeCommand implements CancelCommand {

        private volatile boolean isCancelled = false;

        private volatile BitmapFactory.Options bitmapOptions;

        private volatile InputStream inputStream;

        @Override
        public boolean cancel() {
            this.isCancelled = true;
            final BitmapFactory.Options options = bitmapOptions;
            if (options != null) {
                // requestCancelDecode asks a BitmapFactory decode that is using these options to
                // stop early.
                options.requestCancelDecode();
            }
            final InputStream stream = inputStream;
            if (stream != null) {
                // The close runs on its own thread so cancel() returns without waiting on a
                // network stream; closing it interrupts a read blocked in the decoding thread.
                new Thread() {

                    @Override
                    public void run() {
                        try {
                            stream.close();
                        } catch (Exception e) {
                        }
                    }

                }.start();
            }
            // Reports success even when no stream or options were set yet; the flag alone then
            // stops the next checkpoint.
            return true;
        }

        @Override
        public boolean isCancelled() {
            return isCancelled;
        }

        /**
         * @param inputStream
         *            the inputStream to set
         */
        public void setBitmapInputStream(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        /**
         * @param bitmapOptions
         *            the bitmapOptions to set
         */
        public void setBitmapOptions(BitmapFactory.Options bitmapOptions) {
            this.bitmapOptions = bitmapOptions;
        }
    }

}
