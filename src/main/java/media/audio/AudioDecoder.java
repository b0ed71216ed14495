/*
 * Decodes AAC frames taken from the shared AudioDataSource queue and plays the resulting PCM
 * through an AudioTrack on a background thread. start() creates and launches a DecodeThread only
 * when none exists, and stop() clears its running flag and interrupts it. The thread prepares the
 * track and a MediaCodec decoder from this class's format fields, runs decodeLoop until the flag
 * drops or an error ends it, and then releases both. Each pass of the loop feeds one frame to the
 * codec and drains every output buffer that becomes ready within the timeout.
 */
package media.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public   class AudioDecoder {

    private static final String TAG = "AudioDecoder";
    private DecodeThread decodeThread;

    /**
     * Passed to the AudioTrack as its buffer size in bytes; the codec does not use it.
     */
    int maxInputSize=2048;
    int  aacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;// AAC LC
    int  bitrate = 64000;
    int  channelCount = 2;
    int sampleRate = 48000;
    String mimeType = "audio/mp4a-latm";

    /**
     *  timeoutUs  微妙单位，10 * 1000为10毫秒延时
     */
    int timeoutUs = 10 * 1000;

    /**
     * Reused for every decoded chunk and grown only when an output is larger than any seen before,
     * so steady decoding allocates no new arrays.
     */
    private byte[] pcmBuffer;

    /**
     * Clears the flag and interrupts the thread so that a blocked dequeueFrame returns; the
     * thread then leaves the loop and releases the codec.
     */
    public void stop(){
        if (null != decodeThread) {
            decodeThread.setRunning(false);
            decodeThread.interrupt();
            decodeThread = null;
        }
    }


    /**
     * Does nothing while a thread exists, so repeated calls start only one decoder; after stop()
     * the field is null, and a new thread is created without waiting for the old one to finish
     * releasing.
     */
    public  void start() {
        if (null == decodeThread) {
            decodeThread = new DecodeThread();
            decodeThread.setRunning(true);
            decodeThread.start();
        }
    }

    /**
     * Owns the codec, the track and the buffer info, which only this thread's run touches; running
     * is volatile because stop() writes it from another thread.
     */
    private class DecodeThread extends Thread {
        private MediaCodec codec;
        private MediaFormat format;
        private AudioTrack audioTrack;
        MediaCodec.BufferInfo bufferInfo;
        private volatile boolean running = false;

        public void setRunning(boolean running) {
            this.running = running;
        }

        /**
         * Starts the AudioTrack playing before the codec exists, so PCM can be written as soon as
         * it is decoded; on any failure it returns false and leaves whatever was created for
         * releaseCodec to free.
         */
        public boolean prepareCodec() {
            try {
                bufferInfo = new MediaCodec.BufferInfo();
                audioTrack = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        sampleRate,
                        AudioFormat.CHANNEL_OUT_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        maxInputSize,
                        AudioTrack.MODE_STREAM);
                audioTrack.play();
                try {
                    // 创建指定格式的解码器
                    codec = MediaCodec.createDecoderByType(mimeType);
                    format = new MediaFormat();
                    format.setString(MediaFormat.KEY_MIME, mimeType);
                    //声道个数
                    format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);

                    //采样率
                    format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
                    //比特率
                    format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
                    // Frames arrive with ADTS headers, so the decoder is told to parse those
                    // headers rather than expect raw AAC.
                    format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
                    //AAC profile
                    format.setInteger(MediaFormat.KEY_AAC_PROFILE, aacProfile);

                    // If the stream's profile, sample rate or channel count changes, the fields
                    // above and this codec-specific data must change together.
                    byte[] data = new byte[]{(byte) 0x11, (byte) 0x90};// csd-0: AudioSpecificConfig
                    ByteBuffer csd_0 = ByteBuffer.wrap(data);
                    format.setByteBuffer("csd-0", csd_0);

                    // 配置MediaFormat
                    codec.configure(format, null, null, 0);

                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                    e.printStackTrace();
                    return false;
                }
                if (null == codec) {
                    Log.e(TAG, "create mediaDecode failed");
                    return false;
                }
                // Reached only when configure succeeded; the codec must be started before any
                // buffer is dequeued.
                codec.start();

            } catch (Exception e) {
                Log.e("xlib", "AudioDecoder prepare exception : " + e.toString());
                e.printStackTrace();
                return false;
            }
            return  true;

        }

        /**
         * Stops and releases the codec and then the track, setting each to null so a second call
         * does nothing; any exception is logged, not rethrown.
         */
        public void releaseCodec() {
            try {
                running = false;

                if (codec != null) {
                    codec.stop();
                    codec.release();
                    codec = null;
                }

                if (null != audioTrack) {
                    audioTrack.stop();
                    audioTrack.release();
                    audioTrack = null;
                }

            } catch (Exception e) {
                Log.e("xlib", "AudioDecoder release Exception : " + e.toString());
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            super.run();

            // A failed prepare clears running, so decodeLoop exits at once and releaseCodec frees
            // anything that was partly created.
            boolean isPrepared = prepareCodec();
            if(!isPrepared){
                running = false;
                Log.e(TAG, "音频解码器初始化失败");
            }
            decodeLoop();

            releaseCodec();
        }


        /**
         * 从ADTS头的frame_length字段算出帧长度，再减去7字节的头部长度
         */
        private int parseFrameLength(byte[] packet) {
            int fourthByte = (0x000000FF & ((int) packet[3]));
            int fifthByte = packet[4];
            int sixthByte = (0x000000FF & ((int) packet[5]));
            // The 13-bit frame_length field spans the low 2 bits of byte 3, all of byte 4 and the
            // top 3 bits of byte 5; for example, bytes 0x01, 0x00, 0x20 give 2048+0+1 = 2049,
            // which leaves 2042 after the header.
            int len = ((fourthByte & 0x0003) << 11) + (fifthByte << 3) + ((sixthByte & 0x00E0) >> 5);
            len = len - 7;
            return len;
        }


        public void decodeLoop() {
            try {
                while (running) {

                    // Blocks until a frame is queued; an interrupt from stop() yields null, which
                    // skips the body so the while condition then sees running cleared.
                    AudioFrame audioFrame = AudioDataSource.getInstance().dequeueFrame();

                    if (null != audioFrame ) {

                        // 获取到一个可用的输入缓冲对象inputBuffers
                        int inputBufferIndex = codec.dequeueInputBuffer(-1);
                        // The input dequeue above waits with no timeout; the whole frame is copied
                        // in and queued with presentation time 0, and a frame larger than the
                        // input buffer throws, which ends the loop through the outer catch.
                        if (inputBufferIndex >= 0) {

                            // 获取到一个可用的输入缓冲对象inputBuffers
                            ByteBuffer inputBuffers = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP ? codec.getInputBuffers()[inputBufferIndex] : codec.getInputBuffer(inputBufferIndex);
                            if (inputBuffers == null)
                            {
                                Log.e("xlib","AudioDecoder get inputBuffer error!");
                                // Leaves decodeLoop entirely; run still calls releaseCodec
                                // afterwards.
                                return;
                            }

                            //清空inputBuffers中的数据
                            inputBuffers.clear();
                            //填充数据
                            inputBuffers.put( audioFrame.getData(),0 ,  audioFrame.getLength());

                            // 通知MediaDecode解码刚刚传入的数据
                            codec.queueInputBuffer(inputBufferIndex, 0, audioFrame.getLength(), 0, 0);
                        }

                        // 获取解码后的数据
                        int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
                        // Any negative index, including the try-again and format-change codes,
                        // ends the drain until the next frame is fed in.
                        while (outputBufferIndex >= 0) {
                            ByteBuffer outputBuffers = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP ? codec.getOutputBuffers()[outputBufferIndex] : codec.getOutputBuffer(outputBufferIndex);

                            if (pcmBuffer == null || pcmBuffer.length < bufferInfo.size) {
                                pcmBuffer = new byte[bufferInfo.size];
                            }
                            // Only the first bufferInfo.size bytes of pcmBuffer are valid, because
                            // the array may be larger from an earlier output.
                            outputBuffers.get(pcmBuffer, 0, bufferInfo.size);

                            outputBuffers.clear();
                            //播放解码后的数据
                            int audioError = audioTrack.write(pcmBuffer, 0, bufferInfo.size);
                            // In streaming mode write blocks until the track accepts the data, so
                            // a result other than the size is an error code or a short write, and
                            // it is only logged.
                            if (audioError != bufferInfo.size) {
                                Log.w(TAG, "Play audio error ,error code = " + audioError);
                            }
                            // Released without rendering because the PCM has already been copied
                            // out; the codec cannot reuse the buffer until it is released.
                            codec.releaseOutputBuffer(outputBufferIndex, false);
                            outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
                        }// end while

                    }


                }
            } catch (Exception e) {
                // Any codec or track exception ends decoding, after which run releases the codec
                // and the track.
                Log.e("xlib", "the decode exception : " + e.toString());
                e.printStackTrace();
            }
        }



    }
}
