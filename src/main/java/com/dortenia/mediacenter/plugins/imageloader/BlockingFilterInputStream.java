/*
 * Wraps an input stream so that reads and skips keep calling the underlying stream until the
 * requested amount is met or the stream ends, instead of returning after one partial transfer. The
 * image code wraps network streams in it so decoders receive full buffers.
 */
package com.dortenia.mediacenter.plugins.imageloader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class BlockingFilterInputStream extends FilterInputStream {

    public BlockingFilterInputStream(InputStream is) {
        super(is);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount)
            throws IOException {
        // Returns -1 only when the stream ends before any byte arrives; an end after some bytes
        // returns that shorter count instead.
        int totalRead = 0;
        while (totalRead < byteCount) {
            int read = super.read(buffer, byteOffset + totalRead, byteCount
                    - totalRead);
            if (read == -1) {
                return totalRead == 0 ? -1 : totalRead;
            }
            totalRead += read;
        }
        return totalRead;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long totalSkipped = 0;
        while (totalSkipped < byteCount) {
            long skipped = super.skip(byteCount - totalSkipped);
            // Some streams skip 0 bytes without being at their end; reading one byte then tells
            // real progress apart from end of stream.
            if (skipped == 0) {
                // 无法跳过时读取一个字节以继续推进
                if (super.read() < 0) {
                    return totalSkipped; // is eof
                }
                skipped = 1;
            }
            totalSkipped += skipped;
        }
        return totalSkipped;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Same loop as the three-argument read, over the whole buffer; an empty buffer returns 0
        // without reading.
        int totalRead = 0;
        while (totalRead < buffer.length) {
            int read = super.read(buffer, totalRead, buffer.length - totalRead);
            if (read == -1) {
                return totalRead == 0 ? -1 : totalRead;
            }
            totalRead += read;
        }
        return totalRead;
    }

}
