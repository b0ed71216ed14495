/*
 * Wraps an H.264 MediaCodec decoder that renders to a caller-supplied Surface. create only stores
 * parameters, start configures the codec lazily and starts it, and feed submits one frame and
 * drains ready output. stop is release, so the next start builds a new codec. Presentation times
 * come from a running frame count and frameRate.
 */
package com.fenvinia.tv.avc;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoDecoder {

    static final String MIME_TYPE = "video/avc";               // H.264 Advanced Video Coding
    MediaCodec codec;
    int width;
    int height;
    int frameRate;
    Surface surface;


    public static VideoDecoder create(int width, int height, int frameRate, Surface surface) {
        VideoDecoder vd = new VideoDecoder();
        vd.width = width;
        vd.height = height;
        vd.frameRate = frameRate;
        vd.surface = surface;
        return vd;
    }


    /**
     * Builds and configures the codec but does not start it. On a configure failure the codec is
     * released and nulled before rethrowing.
     */
    public VideoDecoder configure() throws IOException {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        codec = MediaCodec.createDecoderByType(MIME_TYPE);
        try {
            codec.configure(mediaFormat, surface, null, 0);
        } catch (RuntimeException e) {
            codec.release();
            codec = null;
            throw e;
        }
        return this;
    }


    public VideoDecoder stop() {
        return release();
    }

    /**
     * Configures only when no codec exists, so calling it after stop or release creates a fresh
     * one.
     */
    public VideoDecoder start() throws IOException {
        if (codec == null) {
            configure();
        }
        codec.start();
        return this;
    }

    /**
     * Safe to call repeatedly: with no codec it returns at once.
     */
    public VideoDecoder release() {
        if (codec == null) {
            return this;
        }
        codec.stop();
        codec.release();
        codec = null;
        return this;
    }

    /**
     * Counts only frames actually queued. It is not reset by release, so timestamps keep growing
     * across restarts.
     */
    long frameCount = 0;


    public boolean feed(byte[] frame) {
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        // Waits up to 100 µs for an input buffer. If none is free, the frame is skipped, false is
        // returned, and frameCount stays unchanged.
        int inputBufferIndex = codec.dequeueInputBuffer(100);
        if (inputBufferIndex < 0) {
            return false;
        }
        ByteBuffer buffer = inputBuffers[inputBufferIndex];
        buffer.clear();
        // put throws BufferOverflowException if the frame is larger than the buffer's remaining
        // capacity.
        buffer.put(frame);
        long presentationTimeUs = computePresentationTime(frameCount);

        codec.queueInputBuffer(inputBufferIndex, 0, frame.length, presentationTimeUs, 0);
        frameCount++;

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outputBufferIndex = codec.dequeueOutputBuffer(info, 100);
        while (outputBufferIndex >= 0) {
            codec.releaseOutputBuffer(outputBufferIndex, true);
            outputBufferIndex = codec.dequeueOutputBuffer(info, 0);
        }
        return true;

    }

    /**
     * frameIndex is a long, so the product is computed in long. For example, frameIndex 3 at
     * frameRate 30 gives 3·1,000,000/30 = 100,000, plus 132 = 100,132 µs. A frameRate of 0 throws
     * ArithmeticException.
     */
    private long computePresentationTime(long frameIndex) {
        return 132 + frameIndex * 1000 * 1000 / frameRate;
    }


}
