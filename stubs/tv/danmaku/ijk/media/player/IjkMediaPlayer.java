// Stand-in for tv.danmaku.ijk.media.player.IjkMediaPlayer of ijkplayer, a native player that no registry
// serves. Only the members that the project calls. It keeps the options, the data source and the
// listeners it is given; it holds no decoder yet, so prepareAsync() refuses and nothing ever plays.
package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final String NO_DECODER = "no decoder in this player stand-in";

    private final Map<String, Object> options = new HashMap<>();
    private IMediaDataSource dataSource;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setDataSource(IMediaDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void prepareAsync() {
        throw new IllegalStateException(NO_DECODER);
    }

    @Override
    public void start() {
        throw new IllegalStateException(NO_DECODER);
    }

    @Override
    public void seekTo(long msec) {
        throw new IllegalStateException(NO_DECODER);
    }

    /** Nothing is ever playing, so stopping has nothing to end. */
    @Override
    public void stop() {
    }

    @Override
    public void release() {
        dataSource = null;
        preparedListener = null;
        completionListener = null;
        errorListener = null;
        infoListener = null;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    /** Bytes of audio read ahead of playback; none are ever read. */
    public long getAudioCachedBytes() {
        return 0;
    }

    /** Milliseconds of audio read ahead of playback; none are ever read. */
    public long getAudioCachedDuration() {
        return 0;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }
}
