package com.fenvinia.app;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Captures other apps' playback audio as 16-bit stereo PCM and streams it to the socket on its own
 * thread. It uses the same optional 8-byte header framing as MicStreamTask.
 */
public class SystemAudioRecorder {
    private static final String TAG = "SystemAudioCapture";
    private static final int ENCODING_PCM_16BIT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int CHANNEL_STEREO = AudioFormat.CHANNEL_IN_STEREO;
    private int bufferSize;
    private int sampleRate;
    private ByteBuffer headerBuffer = ByteBuffer.allocate(8);
    private AudioRecord audioRecord;
    private OutputStream outputStream;
    private Socket socket;
    private Thread captureThread;

    public SystemAudioRecorder(Socket socket, int bufferSize, int sampleRate) {
        this.socket = socket;
        this.bufferSize = bufferSize;
        this.sampleRate = sampleRate;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void startCapture(MediaProjection mediaProjection, long startNanos, boolean writeHeader) {
        Log.d(TAG, "startAudioCapture() called " + bufferSize + " " + AudioRecord.getMinBufferSize(sampleRate, CHANNEL_STEREO, ENCODING_PCM_16BIT));
        // Only audio with media, game or unknown usage is captured; other usages are not included.
        AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .build();

        AudioFormat audioFormat = new AudioFormat.Builder()
                .setEncoding(ENCODING_PCM_16BIT) // Or whatever format you need
                .setSampleRate(sampleRate) // Or your desired sample rate
                .setChannelMask(CHANNEL_STEREO) // Or your desired channel mask
                .build();

        audioRecord = new AudioRecord.Builder()
                .setAudioFormat(audioFormat)
                .setBufferSizeInBytes(bufferSize)
                .setAudioPlaybackCaptureConfig(config)
                .build();

        // Recording starts before the thread, so the first read already has data queued.
        audioRecord.startRecording();
        captureThread = new Thread(() -> {

            try {
                // The stream is fetched on the capture thread. If this fails, the thread just
                // ends, and stopCapture still releases everything.
                outputStream = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            byte[] audioBuffer = new byte[bufferSize];

            boolean isRunning = true;
            // Ends when stopCapture interrupts the thread or a write fails. The check only runs
            // between reads, so a read in progress finishes first.
            while (isRunning && !captureThread.isInterrupted()) {
                int numBytesRead = audioRecord.read(audioBuffer, 0, bufferSize);
                if (numBytesRead > 0) {
                    try {
                        if (writeHeader) {
                            headerBuffer.clear();
                            headerBuffer.putInt(numBytesRead);
                            // Milliseconds since startNanos, truncated to int.
                            int presentationTimeUs = (int) ((System.nanoTime() - startNanos) / 1000000);
                            headerBuffer.putInt(presentationTimeUs);
                            outputStream.write(headerBuffer.array());
                            Log.d(TAG, "audio frame = [" + numBytesRead + "]" + presentationTimeUs);
                        }
                        outputStream.write(audioBuffer, 0, numBytesRead);
                        outputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        isRunning = false;
                    }
                }
            }
        });
        captureThread.setName(TAG);
        captureThread.start();
    }

    /**
     * Safe to call before startCapture or twice, because every resource is null-checked and
     * cleared.
     */
    public void stopCapture() {
        Log.d(TAG, "stopAudioCapture() called");
        stopRecording();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // Ignore
            }
            socket = null;
        }
    }

    /**
     * Ends the capture and keeps the connection, so startCapture can go on with a new projection.
     */
    public void stopRecording() {
        if (captureThread != null) {
            captureThread.interrupt();
            try {
                // Join before stop and release, so the capture thread never reads from a released
                // AudioRecord.
                captureThread.join();
            } catch (InterruptedException e) {
                // Ignore
            }
            captureThread = null;
        }
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

}
