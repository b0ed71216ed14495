/*
 * An H.264 decoder view that draws decoded frames onto its own surface. configure stores the size
 * and listener, start creates and starts a MediaCodec bound to the holder's surface, decodeFrame
 * pushes one encoded frame and renders whatever output is ready, and release stops the codec. The
 * running flag links these calls: decodeFrame and release do nothing until start succeeds.
 * configure must come first, because the codec format is built from width and height. The surface
 * must already exist when start runs.
 */
package com.fenvinia.tv.avc;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.AttributeSet;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AvcPlayer extends StateSurfaceView {


    static final String MIME_TYPE = "video/avc";               // H.264 Advanced Video Coding
    MediaCodec codec;
    int width;
    int height;
    boolean running = false;


    FrameListener frameListener;

    public AvcPlayer(Context context, AttributeSet attr) {
        super(context, attr);
    }


    /**
     * If configure or start throws, the codec is released and nulled before the exception is
     * rethrown, so start never sets running.
     */
    private void configureCodec() throws IOException {
        codec = MediaCodec.createDecoderByType(MIME_TYPE);
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        try {
            codec.configure(mediaFormat, getHolder().getSurface(), null, 0);
            codec.start();
        } catch (RuntimeException e) {
            codec.release();
            codec = null;
            throw e;
        }

    }

    public void configure(int width, int height, FrameListener frameListener) {
        this.frameListener = frameListener;
        this.width = width;
        this.height = height;
    }

    /**
     * Does nothing when not running, so repeated calls are harmless. After it returns, start
     * builds a fresh codec.
     */
    public void release() {
        if (!running) {
            return;
        }
        running = false;
        codec.stop();
        codec.release();
        codec = null;
    }

    /**
     * Waits with no time limit (-1) for a free input buffer. Every frame is queued with
     * presentation time 0 and no flags.
     */
    public void decodeFrame(byte[] frame) {
        if (!running) {
            return;
        }

        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        int inputBufferIndex = codec.dequeueInputBuffer(-1);
        if (inputBufferIndex < 0) {
            return;
        }
        ByteBuffer buffer = inputBuffers[inputBufferIndex];
        buffer.clear();
        buffer.put(frame, 0, frame.length);
        codec.queueInputBuffer(inputBufferIndex, 0, frame.length, 0, 0);

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Waits up to 100 µs for the first decoded buffer, then drains the rest without waiting.
        // Passing true renders each buffer to the surface.
        int outputBufferIndex = codec.dequeueOutputBuffer(info, 100);
        while (outputBufferIndex >= 0) {
            codec.releaseOutputBuffer(outputBufferIndex, true);
            outputBufferIndex = codec.dequeueOutputBuffer(info, 0);
        }

        // The listener gets the encoded input bytes, not decoded output, on the thread that called
        // decodeFrame.
        if (frameListener != null) {
            frameListener.onFrame(frame);
        }
    }


    public interface FrameListener {
        void onFrame(byte[] frame);
    }

    public void start() throws IOException {
        if (running) {
            return;
        }
        configureCodec();
        running = true;
    }
}
