/*
 * A process-wide bounded queue of AudioFrame objects that hands audio from producers to a consumer
 * such as the AudioDecoder thread. The single instance is created when the class loads and is
 * reached through getInstance(). enqueueFrame drops frames when the queue is full, and
 * dequeueFrame blocks until a frame arrives. clearFrames empties the queue, and getElapsedMicros
 * measures time since the instance was created.
 */
package media.audio;

import android.util.Log;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class AudioDataSource {


    private static final String TAG = "AudioDataSource";
    private static final int POLL_TIMEOUT_SECONDS = 5;
    private static final int OFFER_TIMEOUT_SECONDS = 5;


    private BlockingDeque<AudioFrame> frameQueue;

    public static AudioDataSource getInstance() {
        return INSTANCE;
    }

    private static volatile AudioDataSource INSTANCE = new AudioDataSource();

    private long startTimeMicros = System.currentTimeMillis() * 1000;


    private AudioDataSource() {
        // The queue holds at most 20 frames; once it is full, enqueueFrame discards new frames.
        frameQueue = new LinkedBlockingDeque<AudioFrame>(20);
    }

    public void enqueueFrame(AudioFrame frame) {

        if (this.frameQueue != null) {

            try {
                // A full queue drops the incoming frame at once instead of waiting, so the
                // five-second offer timeout only matters when another producer takes the last slot
                // between this check and the offer.
                if (frameQueue.remainingCapacity() != 0) {
                    this.frameQueue.offer(frame, OFFER_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("xlib", "enqueueFrame mFrameQueue is null!");
        }
    }

    public long getElapsedMicros() {
        // The clock counts milliseconds scaled to microseconds, so the resolution is 1000 µs; for
        // example, 2.5 s after creation this returns 2500000.
        return System.currentTimeMillis() * 1000 - startTimeMicros;
    }

    public AudioFrame dequeueFrame() {
        if (this.frameQueue != null) {
            AudioFrame mediaFrame = null;
            try {
                // take() waits without a time limit; only an interrupt ends the wait early, and
                // the caller then receives null.
                mediaFrame = frameQueue.take();
                if (mediaFrame == null) {
                    Log.e("xlib", "poll frame is null!");

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return mediaFrame;
        } else {
            Log.e("xlib", "dequeueFrame mFrameQueue is null!");
        }
        return null;
    }

    public void clearFrames() {

        if (this.frameQueue != null) {

            this.frameQueue.clear();
        }
    }

}
