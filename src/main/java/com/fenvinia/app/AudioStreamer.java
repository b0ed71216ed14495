/*
 * Opens a TCP connection to the sink host on port 40004 and passes it to the audio capture path
 * chosen by the encode-audio setting: a mic task, or on Android 10 and later a system audio
 * recorder. For remote sinks it first sends a 20-byte parameter header and switches to 8000 Hz and
 * 4096-byte frames. The socket and capture objects are fields shared by start, setMediaProjection
 * and stop, so stop must follow start to close what start opened.
 */
package com.fenvinia.app;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Log;

import com.fenvinia.settings.Setting;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

public class AudioStreamer {

    public static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;

    private static final String TAG = "AudioCapture";
    public static final int SAMPLE_RATE = 44100;
    private static final int SAMPLE_RATE_NARROW = 8000;

    /**
     * Computed once when the class loads, from the platform minimum for 44100 Hz stereo 16-bit
     * PCM; used as the capture size for non-remote sinks.
     */
    public static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, ENCODING) * 1;

    private static final int FRAME_BYTES = 1024 * 4;
    private SystemAudioRecorder systemCapture;
    private MicStreamTask micCapture;
    private Socket socket;

    /**
     * Packs five big-endian ints: 1 when audio is on or 0 when off, the encoding constant, 8000,
     * FRAME_BYTES / 4 (4096 / 4 = 1024), and the constant 16.
     */
    private byte[] getAudioParam(boolean audioDisable) {
        ByteBuffer header = ByteBuffer.allocate(20);
        header.clear();

        // state 1
        header.putInt(audioDisable ? 0 : 1);
        // encoding 2
        header.putInt(ENCODING);
        header.putInt(SAMPLE_RATE_NARROW);
        header.putInt(FRAME_BYTES / 4);
        header.putInt(16);
        Log.d(TAG, "getAudioParam() called with: audioDisable = [" + audioDisable + "]" + FRAME_BYTES / 4);
        return header.array();
    }

    /**
     * The connect waits at most 7000 ms; on an IOException it logs and returns without starting
     * any capture.
     */
    public void start(String host, boolean isRemote, long startTimeNanos, MediaProjection mediaProjection) {


        int size = BUFFER_SIZE;
        int rate = SAMPLE_RATE;
        try {
            socket = new Socket();
            socket.setPerformancePreferences(2, 1, 0);
            socket.setTcpNoDelay(true);
            socket.setKeepAlive(true);
            socket.setTrafficClass(0x10);
            socket.connect(new InetSocketAddress(host, 40004), 7000);

            // The header goes out before any audio bytes, so the receiver reads the parameters
            // first; size and rate change only for remote sinks.
            if (isRemote) {
                size = FRAME_BYTES;
                rate = SAMPLE_RATE_NARROW;

                byte[] head = getAudioParam(Setting.get().getEncodeAudio() == Setting.EncodeAudio.OFF);
                socket.getOutputStream().write(head, 0, head.length);
                socket.getOutputStream().flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // The setting is read again here; any value other than MIC or SYSTEM starts no capture and
        // leaves the socket open until stop.
        switch (Setting.get().getEncodeAudio()) {
            case MIC:
                micCapture = new MicStreamTask(socket);
                micCapture.execute(new MicStreamTask.CaptureConfig(startTimeNanos, isRemote, size, rate));
                break;
            case SYSTEM:
                // Below Android 10 the SYSTEM case starts nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    systemCapture = new SystemAudioRecorder(socket, size, rate);
                    systemCapture.startCapture(mediaProjection, startTimeNanos, isRemote);
                }
                break;
        }

    }


    /**
     * Moves system audio capture to a new projection on the same connection, after the screen
     * session built one anew. Mic capture does not use the projection and goes on.
     */
    public void setMediaProjection(MediaProjection mediaProjection, long startTimeNanos, boolean isRemote) {
        if (null != systemCapture && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            systemCapture.stopRecording();
            systemCapture.startCapture(mediaProjection, startTimeNanos, isRemote);
        }
    }

    /**
     * Stops capture before closing the socket so no capture is left writing to a closed
     * connection; every field is nulled, so a second call does nothing.
     */
    public void stop() {

        if (null != systemCapture) {
            systemCapture.stopCapture();
            systemCapture = null;
        }

        if (null != micCapture) {
            micCapture.cancel(true);
            micCapture = null;
        }

        if (null != socket) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }


}
