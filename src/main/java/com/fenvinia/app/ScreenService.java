/*
 * Runs screen mirroring as a foreground service: a MediaProjection renders into a virtual display
 * whose surface feeds an H.264 MediaCodec encoder. A VideoEncoderThread drains the encoder and
 * calls back write, which connects lazily to the sink host on port 40002 and sends each packet
 * behind a small header. Audio goes over its own connection through AudioStreamer, started on a
 * separate thread, and a Heartbeat to the same host is given a callback that stops the service.
 * startTimeNanos is the shared clock for video header timestamps and audio. A rotation swaps the
 * encode size and rebuilds encoder, projection and display, then moves system audio to the new
 * projection; stopping the service runs onDestroy, which tears everything down.
 */
package com.fenvinia.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.fenvinia.R;
import com.fenvinia.RenderApplication;
import com.fenvinia.sink.Sink;
import com.fenvinia.sink.SinkManager;
import com.fenvinia.net.Heartbeat;
import com.fenvinia.util.BroadcastHelper;
import com.fenvinia.notification.NotificationHelper;
import com.fenvinia.settings.Setting;
import com.fenvinia.settings.state.ConnectionState;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScreenService extends Service implements VideoEncoderThread.FrameSink {

    /**
     * Same value as Activity.RESULT_OK; startSession always passes it as the projection result
     * code.
     */
    private static final int RESULT_OK = -1;
    /**
     * With surface input the encoder repeats the last frame after 100,000 µs without a new one, so
     * a still screen keeps producing output.
     */
    private static final int REPEAT_FRAME_US = 100 * 1000;
    private static final int FRAME_RATE = 30;

    /**
     * Raw format key, set in createRecordSession to the same value as KEY_FRAME_RATE.
     */
    private static final String MAX_FPS_KEY = "max-fps-to-encoder";

    /**
     * Seconds between key frames: at 30 fps that is about one every 150 frames.
     */
    private static final int I_FRAME_INTERVAL = 5;

    /**
     * Sent in the "cmd" extra; START_ALT is handled exactly like START, and RESTART only logs.
     */
    public static final int CMD_START = 0;
    public static final int CMD_RESTART = 1;
    public static final int CMD_STOP = 2;
    public static final int CMD_START_ALT = 3;

    private MediaProjection mediaProjection;
    private MediaCodec encoder;

    private VirtualDisplay virtualDisplay;
    private MediaProjectionManager projectionManager;

    private int resultCode;
    /**
     * Remote sinks get the first 8 bytes; other sinks get all 32, of which only the first 12 are
     * ever written, so the last 20 stay zero.
     */
    public static final int HEADER_SIZE = 32;

    /**
     * Reused for each packet instead of allocating a new buffer per write.
     */
    private ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE);
    private Sink sink;
    private Socket socket;
    private OutputStream outputStream;
    private int densityDpi;
    private long startTimeNanos;
    private AudioStreamer audioCapture;
    private Heartbeat controlProto;
    private OrientationEventListener orientationEventListener;
    private Intent projectionData;

    /**
     * Set by updateEncodeSize and read by createRecordSession for both the codec format and the
     * virtual display size.
     */
    private int encodeWidth, encodeHeight;
    private ConnectionState connectionState;
    private VideoEncoderThread encoderThread;

    public static final String ACTION_START = "action.cast.START";
    public static final String ACTION_STOPPED = "action.cast.STOPPED";

    public static Intent createIntent(Context context) {
        return new Intent(context, ScreenService.class);
    }


    /**
     * Maps the resolution setting to a landscape size; any value not listed falls back to
     * 1280x720.
     */
    private Map<String, Integer> getEncodeSize() {

        Map<String, Integer> res = new HashMap<>(2);

        switch (Setting.get().getEncodeResolution()) {
            case S1920x1080:
                res.put(KEY_WIDTH, 1920);
                res.put(KEY_HEIGHT, 1080);
                break;
            case S2340x1080:
                res.put(KEY_WIDTH, 2340);
                res.put(KEY_HEIGHT, 1080);
                break;
            case S2560x1440:
                res.put(KEY_WIDTH, 2560);
                res.put(KEY_HEIGHT, 1440);
                break;
            default:
                res.put(KEY_WIDTH, 1280);
                res.put(KEY_HEIGHT, 720);
                break;
        }
        Log.d(TAG, "getEncodeScreenResolution() called " + res.toString());
        return res;
    }

    private static final String TAG = "ScreenService";
    private static final String DISPLAY_NAME = "screengo";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";


    /**
     * In portrait the landscape pair is swapped: S1920x1080 becomes 1080 wide and 1920 high.
     */
    private void updateEncodeSize() {

        encodeWidth = getEncodeSize().get(KEY_WIDTH);
        encodeHeight = getEncodeSize().get(KEY_HEIGHT);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            encodeWidth = getEncodeSize().get(KEY_HEIGHT);
            encodeHeight = getEncodeSize().get(KEY_WIDTH);
        }
    }

    private void showForegroundNotification() {
        NotificationHelper.startForegroundNotification(getApplicationContext(), this, RenderApplication.getClsMain());
    }


    @Override
    public void onCreate() {
        super.onCreate();
        connectionState = new ConnectionState(getApplicationContext());


        // lastOrientation starts at 0 (ORIENTATION_UNDEFINED); the first callback only records the
        // current configuration and returns.
        orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            private int lastOrientation = 0;

            @Override
            public void onOrientationChanged(int orientation) {
                if (lastOrientation == 0) {
                    lastOrientation = getResources().getConfiguration().orientation;
                }

                // The sensor reports every small angle change; only a change in the
                // configuration's orientation triggers a rebuild.
                if (lastOrientation == getResources().getConfiguration().orientation) return;
                lastOrientation = getResources().getConfiguration().orientation;

                updateEncodeSize();

                // The old encoder, display and projection must be released before restartRecording
                // creates new ones at the swapped size.
                releaseEncoder();
                restartRecording();

            }
        };


        // Without an orientation sensor the listener stays off and rotation never rebuilds the
        // session.
        if (orientationEventListener.canDetectOrientation()) {
            Log.v(TAG, "Can detect orientation");
            orientationEventListener.enable();
        } else {
            Log.v(TAG, "Cannot detect orientation");
            orientationEventListener.disable();
        }


        // Shown at creation, before any command is handled, because startSession uses
        // startForegroundService on Android 8 and later.
        showForegroundNotification();
    }

    public static void requestStart(Context context) {
        sendCommand(context, CMD_START);
    }

    /**
     * Stops only when the running-services list includes this class; stopping leads to onDestroy.
     */
    public static void stop(Context context) {
        if (isRunning(context)) {
            Intent intent = new Intent(context, ScreenService.class);
            context.stopService(intent);
        }
    }


    /**
     * The encoder thread is told to stop first, then projection, codec and display are released;
     * nulling encoder makes a second call do nothing.
     */
    private void releaseEncoder() {
        if (encoder != null) {
            encoderThread.shutdown();
            mediaProjection.stop();
            encoder.stop();
            encoder.release();
            virtualDisplay.release();
            encoder = null;
        }
    }

    /**
     * Clears the current sink, broadcasts ACTION_STOPPED and cancels notifications, then stops
     * audio before the video encoder and finally the heartbeat and video socket.
     */
    private void destroyDisplay() {

        Log.d(TAG, "destroyDisplay() called");

        SinkManager.getInstance().setCurrent(null);

        BroadcastHelper.sendAction(this, ACTION_STOPPED);

        NotificationHelper.cancelNotifications(this);

        if (audioCapture != null) {
            audioCapture.stop();
        }

        releaseEncoder();

        try {
            controlProto.stop();

            if (socket != null) {
                socket.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        socket = null;
        Intent i = new Intent(this, ScreenService.class);
        stopService(i);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() called");
        destroyDisplay();
        stopForeground(true);

        orientationEventListener.disable();
        connectionState.setActive(false);
        super.onDestroy();
    }


    /**
     * Density is read before the null-intent check so each command refreshes the value
     * createRecordSession gives the virtual display.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand() called with: intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        densityDpi = metrics.densityDpi;


        // A sticky restart delivers a null intent; nothing starts until a real command arrives.
        if (null == intent) return START_STICKY;

        int cmd = intent.getIntExtra("cmd", CMD_START);
        if (cmd == CMD_START || cmd == CMD_START_ALT) {
            Log.d(TAG, "start all");
            try {
                // These extras are the ones startSession puts in; a failure in startCasting is
                // only logged and the service stays up.
                sink = (Sink) intent.getSerializableExtra("sink");
                resultCode = intent.getIntExtra("resultCode", 0);
                projectionData = intent.getParcelableExtra("data");
                startCasting();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "create transport error!");
            }
        } else if (cmd == CMD_RESTART) {
            Log.d(TAG, "restart all");
        } else if (cmd == CMD_STOP) {
            Log.d(TAG, "stop all");
            stopSelf();
        }

        return START_STICKY;
    }


    /**
     * Posts to the main looper so a toast can be requested from any thread.
     */
    private void showToast(int exHint) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), exHint, Toast.LENGTH_LONG).show());
    }


    /**
     * Posting to the main looper with no delay runs the rebuild after the orientation callback
     * returns; without stored projection data no session was ever started, so nothing happens.
     */
    private void restartRecording() {
        Log.d(TAG, "startRec() called " + sink);

        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(() -> {
            if (projectionData == null) return;
            try {
                createRecordSession(resultCode, projectionData);
                // releaseEncoder stopped the projection that system audio is captured through.
                if (audioCapture != null) {
                    audioCapture.setMediaProjection(mediaProjection, startTimeNanos, sink.isRemote());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "create transport error!");
            }
        }, 0);

    }

    /**
     * Order matters: the encode size must be set before createRecordSession, which also sets the
     * projection and start time that the audio capture is given.
     */
    private void startCasting() throws IOException {

        updateEncodeSize();

        controlProto = new Heartbeat(sink.getHost(), () -> stop(this));
        controlProto.start();

        createRecordSession(resultCode, projectionData);

        // After the record session, which makes the projection and start time the capture takes.
        audioCapture = new AudioStreamer();

        // AudioStreamer.start blocks on a connect of up to 7000 ms, so it runs off the main thread
        // that onStartCommand uses.
        new Thread(() -> audioCapture.start(sink.getHost(), sink.isRemote(), startTimeNanos, mediaProjection)).start();

        BroadcastHelper.sendAction(this, ACTION_START);
        NotificationHelper.updateNotificationTitle(this, getString(R.string.session_running));
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Puts only the command in the intent; a start command needs the sink and projection extras
     * that startSession adds.
     */
    public static void sendCommand(Context context, int command) {
        Intent intent = createIntent(context);
        intent.putExtra("cmd", command);
        context.startService(intent);
    }

    /**
     * Compares the canonical class name with each running service's class name.
     */
    public static boolean isRunning(Context context) {
        return isServiceRunning(context, ScreenService.class.getCanonicalName());
    }

    private static final int NANOS_PER_MILLI = 1000000;


    /**
     * Builds one complete capture session; it is called on start and again after each rotation
     * with the same result code and projection data.
     */
    private void createRecordSession(int resultCode, Intent data) throws IOException {

        Log.d(TAG, "createRecordSession() called with: resultCode = [" + resultCode + "], data = [" + data + "]");

        int w = encodeWidth;
        int h = encodeHeight;

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h);

        // The setting is scaled by 1024 * 1024: a setting of 4 gives 4,194,304 bits per second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, Setting.get().getEncodeBitrate() * 1024 * 1024);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);

        format.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, REPEAT_FRAME_US);
        format.setFloat(MAX_FPS_KEY, FRAME_RATE);

        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface can only be created after configure and before start; the virtual
        // display draws straight into it.
        Surface inputSurface = encoder.createInputSurface();


        // Reset on every session, so header timestamps restart from zero after a rotation.
        startTimeNanos = System.nanoTime();

        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        // Android 14 and later capture nothing without a registered callback. This one has nothing
        // to do: the session stops the projection itself.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
        }, null);
        // Sized to the encode size, not the screen size, at the density read in onStartCommand.
        virtualDisplay = mediaProjection.createVirtualDisplay(DISPLAY_NAME,
                w, h, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, inputSurface, null, null);


        encoderThread = new VideoEncoderThread(encoder);
        encoderThread.setName(TAG);
        encoderThread.setFrameSink(this);

        // The encoder is started before its draining thread so the first dequeue sees a running
        // codec.
        encoder.start();
        encoderThread.start();
    }

    private static final int MAX_RETRIES = 6;


    // Header: payload length, elapsed milliseconds and, for non-remote sinks, the packet type.
    private void writeHeader(int writeCount, int flagsAndOrSize) throws IOException {
        header.clear();
        header.putInt(writeCount);
        // Milliseconds since startTimeNanos, cut to an int: 2.5 seconds after the session starts
        // gives 2500.
        int timestampMs = (int) ((System.nanoTime() - startTimeNanos) / NANOS_PER_MILLI);
        header.putInt(timestampMs);

        if (sink.isRemote()) {
            outputStream.write(header.array(), 0, 8);
        } else {
            // The third int is the packet type from VideoEncoderThread: 1, 2 or 3.
            header.putInt(flagsAndOrSize);
            outputStream.write(header.array());
        }
    }

    @Override
    public void write(byte[] bytes, int flagsAndOrSize) throws IOException {
        try {
            if (socket == null) {
                socket = new Socket();
                Log.d(TAG, "getSendBufferSize = [" + socket.getSendBufferSize() + "]");

                socket.setSendBufferSize(2097152);
                // Linger with a zero timeout makes close drop unsent data and reset the connection
                // at once.
                socket.setSoLinger(true, 0);
                socket.setPerformancePreferences(2, 1, 0);
                socket.setTcpNoDelay(true);
                socket.setKeepAlive(true);
                socket.setTrafficClass(0x10);
                socket.connect(new InetSocketAddress(sink.getHost(), 40002), 7000);
                outputStream = socket.getOutputStream();
            }


            if (outputStream != null) {
                writeHeader(bytes.length, flagsAndOrSize);
                outputStream.write(bytes);
                outputStream.flush();
            }
        } catch (IOException e) {
            ScreenService.stop(this);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The screen-capture result intent is what startSession expects as its data argument.
     */
    public static void requestScreenCapture(Activity activity, int requestCode) {
        MediaProjectionManager projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), requestCode);
    }

    private static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                Log.d("", "service running  " + className);
                return true;
            }
        }

        Log.d("", "service not running  " + className);
        return false;
    }

    /**
     * Does nothing for a null sink; otherwise it marks the sink current and starts the service
     * with the fixed RESULT_OK code.
     */
    public static void startSession(Context context, Sink s, Intent data) {

        if (s != null) {
            Log.d(TAG, "start() " + s.getHost());
            SinkManager.getInstance().setCurrent(s);
            Intent intent = new Intent(context, ScreenService.class);
            intent.putExtra("resultCode", RESULT_OK);
            intent.putExtra("sink", s);
            intent.putExtra("data", data);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }


    }

}
