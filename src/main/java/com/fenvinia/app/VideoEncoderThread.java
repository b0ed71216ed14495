/*
 * Drains a MediaCodec encoder on its own thread and passes each encoded packet to a FrameSink,
 * tagged by type. On a format change the csd-0 and csd-1 parameter sets are sent as types 1 and 2,
 * and each later frame as type 3, each through its own write call. The loop ends on the
 * end-of-stream flag, on shutdown, or on an IllegalStateException or IOException from codec or
 * sink, and releases each dequeued output buffer in a finally block. setFrameSink must be called
 * before start, since run writes to the sink without a null check.
 */
package com.fenvinia.app;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.nio.ByteBuffer;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class VideoEncoderThread extends Thread {
    /**
     * These values reach the receiver as the third header int written by ScreenService.
     */
    public static final int TYPE_CSD_0 = 1;
    public static final int TYPE_CSD_1 = 2;
    public static final int TYPE_FRAME = 3;

    private static final String TAG = "EncoderThread";
    private MediaCodec codec;
    /**
     * Volatile so a shutdown call from another thread is seen by the loop.
     */
    private volatile boolean stopped;

    private static final int TIMEOUT_US = 60000;
    private FrameSink frameSink = null;

    public interface FrameSink {
        void write(byte[] bytes, int flagsAndOrSize) throws IOException;
    }

    public VideoEncoderThread(MediaCodec codec) {
        this.codec = codec;
    }

    /**
     * The dequeue waits without a timeout, so the flag alone is seen only when it next returns;
     * signalling end of input makes a surface-input encoder emit a buffer flagged end-of-stream.
     */
    public void shutdown() {
        if (null != codec) {
            codec.signalEndOfInputStream();
        }
        stopped = true;
    }

    @Override
    public void run() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferId = -1;

        while (!stopped) {
            try {
                outputBufferId = codec.dequeueOutputBuffer(bufferInfo, -1);

                // Set from this buffer's flags, but the current buffer is still sent before the
                // loop exits.
                stopped = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

                if (outputBufferId >= 0) {
                    ByteBuffer encodedPacket = codec.getOutputBuffer(outputBufferId);
                    encodedPacket.position(bufferInfo.offset);
                    encodedPacket.limit(bufferInfo.offset + bufferInfo.size);

                    byte[] buffer = new byte[bufferInfo.size];
                    encodedPacket.get(buffer, 0, bufferInfo.size);
                    // handle non-config buffers in the same way
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        // Codec config buffers skip the sink here, because emitCodecConfig sends
                        // the same parameter sets on the format change.
                        frameSink.write(buffer, TYPE_FRAME);
                    }

                } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Log.d(TAG, "INFO OUTPUT FORMAT CHANGED");
                    MediaFormat format = codec.getOutputFormat();
                    Log.i(TAG, "output format changed.\n new format: " + format.toString());
                    emitCodecConfig(format);

                }
            } catch (IllegalStateException | IOException e) {
                Log.e(TAG, "EncoderThread ex:" + e.getMessage());
                stopped = true;
            } finally {
                // Runs even when the sink threw, so every dequeued buffer goes back to the codec;
                // a codec already stopped throws IllegalStateException, which is logged.
                if (outputBufferId >= 0) {
                    try {
                        codec.releaseOutputBuffer(outputBufferId, false);
                    } catch (IllegalStateException ignored) {
                        Log.e(TAG, "EncoderThread release ");
                    }
                }
            }
        }
    }

    public void setFrameSink(FrameSink frameSink) {
        this.frameSink = frameSink;
    }

    /**
     * For AVC, csd-0 holds the SPS and csd-1 the PPS; each buffer is copied whole by capacity and
     * sent with its own type so the receiver can tell them apart.
     */
    private void emitCodecConfig(MediaFormat format) throws IOException {
        ByteBuffer sps = format.getByteBuffer("csd-0");
        ByteBuffer pps = format.getByteBuffer("csd-1");
        byte[] data = null;
        if (sps != null) {
            data = new byte[sps.capacity()];
            int len = data.length;
            sps.get(data, 0, len);
            frameSink.write(data, TYPE_CSD_0);
        }
        if (pps != null) {
            data = new byte[pps.capacity()];
            pps.get(data);
            frameSink.write(data, TYPE_CSD_1);
        }
    }
}
