package com.fenvinia.app;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Streams 16-bit stereo microphone PCM to the socket until the task is cancelled or a write fails,
 * then closes the socket. Each instance can run only once, as with any AsyncTask.
 */
public class MicStreamTask extends AsyncTask<MicStreamTask.CaptureConfig, Void, Void> {
    private static final int ENCODING_PCM_16BIT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int SOURCE_MIC = MediaRecorder.AudioSource.MIC;
    private static final String TAG = "MicCapture";
    private static final int CHANNEL_STEREO = AudioFormat.CHANNEL_IN_STEREO;
    /**
     * Frame header of 8 bytes: the byte count read, then elapsed milliseconds. Both are
     * big-endian, the ByteBuffer default order.
     */
    private ByteBuffer headerBuffer = ByteBuffer.allocate(8);
    private Socket socket;

    public MicStreamTask(Socket socket) {
        this.socket = socket;
    }

    static class CaptureConfig {
        long startNanos;
        boolean writeHeader;
        int bufferSize;
        int sampleRate;

        public CaptureConfig(long startNanos, boolean writeHeader, int bufferSize, int sampleRate) {
            this.startNanos = startNanos;
            this.writeHeader = writeHeader;
            this.bufferSize = bufferSize;
            this.sampleRate = sampleRate;
        }
    }

    @Override
    protected Void doInBackground(CaptureConfig... config) {
        Log.d(TAG, "doInBackground() ");
        OutputStream outputStream = null;
        try {
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        AudioRecord audioRecord = null;
        try {
            // Only config[0] is used. With no config this throws inside the try, so nothing is
            // recorded, but finally still closes the socket.
            audioRecord = new AudioRecord(SOURCE_MIC, config[0].sampleRate, CHANNEL_STEREO, ENCODING_PCM_16BIT, config[0].bufferSize);

            boolean writeHeader = config[0].writeHeader;
            int audioBufferSize = config[0].bufferSize;
            byte[] audioBuffer = new byte[audioBufferSize];
            audioRecord.startRecording();

            boolean isRunning = true;
            while (isRunning && !isCancelled()) {
                int numBytesRead = audioRecord.read(audioBuffer, 0, audioBufferSize);
                // Zero or negative results (read error codes) send nothing, and the loop reads
                // again.
                if (numBytesRead > 0) {
                    try {
                        if (writeHeader) {
                            // clear() rewinds to position 0. Without it, the putInt calls on the
                            // second frame would overflow the 8-byte buffer.
                            headerBuffer.clear();
                            headerBuffer.putInt(numBytesRead);
                            // Milliseconds since startNanos (nanoseconds / 1,000,000), truncated
                            // to int. For example, 2.5 s after start gives 2500.
                            int presentationTimeUs = (int) ((System.nanoTime() - config[0].startNanos) / 1000000);
                            headerBuffer.putInt(presentationTimeUs);
                            // array() returns the whole backing array, so all 8 header bytes are
                            // always written.
                            outputStream.write(headerBuffer.array());
                        }
                        outputStream.write(audioBuffer, 0, numBytesRead);
                        outputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Stop on the first write failure, for example when the peer has closed
                        // the socket.
                        isRunning = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (audioRecord != null) {
                try {
                    // The state checks keep cleanup from throwing when construction or
                    // startRecording failed part way.
                    if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        audioRecord.stop();
                    }
                } catch (IllegalStateException e) {
                    // audioRecord was released or not initialized properly, this is okay.
                }
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.release();
                }
            }
            // The socket is closed however the loop ended, and the field is cleared so it is never
            // closed twice.
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                socket = null;
            }
        }
        Log.d(TAG, "doInBackground() end ");
        return null;
    }

    @Override
    protected void onPostExecute(Void results) {
        Log.d(TAG, "onPostExecute() called with: results = [" + results + "]");
    }

    /**
     * Writes a 44-byte PCM WAV header with zeroed size fields. Only mono or stereo masks and
     * 8-bit, 16-bit or float encodings are accepted; anything else throws
     * IllegalArgumentException.
     */
    private static void writeWavHeader(OutputStream out, int inChannelMask, int inSampleRate, int inEncoding) throws IOException {
        short channels;
        switch (inChannelMask) {
            case AudioFormat.CHANNEL_IN_MONO:
                channels = 1;
                break;
            case AudioFormat.CHANNEL_IN_STEREO:
                channels = 2;
                break;
            default:
                throw new IllegalArgumentException("Unacceptable channel mask");
        }

        short bitDepth;
        switch (inEncoding) {
            case AudioFormat.ENCODING_PCM_8BIT:
                bitDepth = 8;
                break;
            case ENCODING_PCM_16BIT:
                bitDepth = 16;
                break;
            case AudioFormat.ENCODING_PCM_FLOAT:
                bitDepth = 32;
                break;
            default:
                throw new IllegalArgumentException("Unacceptable encoding");
        }

        writeWavHeaderBytes(out, channels, inSampleRate, bitDepth);
    }

    private static void writeWavHeaderBytes(OutputStream out, short channels, int sampleRate, short bitDepth) throws IOException {
        // 14 little-endian bytes: channels (2), sample rate (4), byte rate (4), block align (2),
        // bit depth (2). They follow the format tag inside the fmt chunk.
        ByteBuffer header = ByteBuffer.allocate(14)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putShort(channels)
                .putInt(sampleRate);
        // For example, 44100 Hz stereo 16-bit gives a byte rate of 44100*2*2 = 176400 and a block
        // align of 4.
        int byteRate = sampleRate * channels * (bitDepth / 8);
        short blockAlign = (short) (channels * (bitDepth / 8));
        header.putInt(byteRate).putShort(blockAlign).putShort(bitDepth);
        byte[] fmtSubchunk = header.array();

        // The RIFF and data sizes stay 0 here. updateWavSizes fills them in once the final file
        // length is known.
        byte[] wavHeader = new byte[]{
                'R', 'I', 'F', 'F',
                0, 0, 0, 0,
                'W', 'A', 'V', 'E',
                'f', 'm', 't', ' ',
                16, 0, 0, 0,  // 4 bytes Subchunk1Size is 16 for PCM
                1, 0,    // AudioFormat     2 bytes Audio format 1=PCM
                fmtSubchunk[0], fmtSubchunk[1], fmtSubchunk[2], fmtSubchunk[3],
                fmtSubchunk[4], fmtSubchunk[5], fmtSubchunk[6], fmtSubchunk[7],
                fmtSubchunk[8], fmtSubchunk[9], fmtSubchunk[10], fmtSubchunk[11],
                fmtSubchunk[12], fmtSubchunk[13],
                'd', 'a', 't', 'a',
                0, 0, 0, 0
        };
        out.write(wavHeader);
    }

    /**
     * Assumes the 44-byte header above. The RIFF size at offset 4 is length - 8 and the data size
     * at offset 40 is length - 44. For example, a 1,000,044-byte file gets 1,000,036 and
     * 1,000,000.
     */
    private static void updateWavSizes(File wavFile) throws IOException {
        byte[] chunkSize = ByteBuffer.allocate(8)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt((int) (wavFile.length() - 8))
                .putInt((int) (wavFile.length() - 44))
                .array();
        RandomAccessFile wavRAF = null;
        try {
            wavRAF = new RandomAccessFile(wavFile, "rw");
            // RIFF "Total Size" field
            wavRAF.seek(4);
            wavRAF.write(chunkSize, 0, 4);
            // WAVE "data Size" field
            wavRAF.seek(40);
            wavRAF.write(chunkSize, 4, 4);
        } finally {
            if (wavRAF != null) {
                try {
                    wavRAF.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    protected void onCancelled(Void results) {
        Log.d(TAG, "onCancelled() called with: results = [" + results + "]");
        // A cancelled task skips onPostExecute, so it is called here to log the end the same way
        // as a normal finish.
        onPostExecute(results);
    }
}
