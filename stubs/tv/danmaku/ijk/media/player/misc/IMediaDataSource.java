// Stand-in for tv.danmaku.ijk.media.player.misc.IMediaDataSource of ijkplayer, a native player that no
// registry serves. Only the members that the project calls.
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

/** A source of media bytes that the player pulls from. */
public interface IMediaDataSource {
    /**
     * Reads up to size bytes into buffer at offset; returns the count read, 0 when none has come
     * yet (the player asks again), or -1 at the end.
     */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    /** The total size in bytes, or -1 for a stream of unknown length. */
    long getSize() throws IOException;

    /** Called by the player when it is released. */
    void close() throws IOException;

    /** Called by the source's owner when the stream is done with. */
    void shutdown();
}
