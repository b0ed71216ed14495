// Stand-in for tv.danmaku.ijk.media.player.IjkMediaPlayer of ijkplayer, a native player (FFmpeg
// demuxers, decoders and output) that no registry serves. Only the members that the project calls, and
// those a player of a file or URL needs.
//
// A file or URL (setDataSource(String) or (Context, Uri)) is handed on to android.media.MediaPlayer:
// prepare, start, pause, stop, seek, duration, position, video size, tracks and the display or surface
// go to it, and its prepared, completion, error and info events reach this player's listeners.
//
// An IMediaDataSource (the program's live streams) is read for real, but there is no decoder here. A
// real player pulls the bytes through readAt and feeds them to its decoder and output; this one pulls
// them the same way on its own thread and drops them, so nothing is shown or heard. The player's state
// and listeners move as a player's would: prepared once the first bytes have come, reading on while
// started, completion when the source ends, an error when a read fails. The listeners are called on
// the looper of the thread that made the player, or the main looper.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final int READ_SIZE = 64 * 1024;
    /** How long the reader waits when the source has no bytes yet, or while the player is paused. */
    private static final long WAIT_MS = 5;

    private final Handler handler;
    private IMediaDataSource dataSource;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder display;
    private Surface surface;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;

    /** The running read of the data source; null before prepareAsync and after stop or release. */
    private volatile Thread reader;
    private volatile boolean prepared;
    private volatile boolean playing;
    /** Stream clock: the position when it last started or was set, and the time it started. */
    private long positionMs;
    private long startedAt;

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** There is no native library to load: the stand-in is plain Java. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /** There is no native profiler. */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    /** The options tune the native demuxers and decoders, which this stand-in does not have: none is used. */
    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setDataSource(IMediaDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mediaPlayer().setDataSource(path);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        mediaPlayer().setDataSource(context, uri);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        surface = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    /** A surface of its own (a TextureView's) in place of a display. */
    public void setSurface(Surface surface) {
        display = null;
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /** Made on the first file or URL, with the display and listeners given so far. */
    private MediaPlayer mediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            if (display != null) {
                mediaPlayer.setDisplay(display);
            } else if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setOnPreparedListener(mp -> {
                if (preparedListener != null) {
                    preparedListener.onPrepared(this);
                }
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                if (completionListener != null) {
                    completionListener.onCompletion(this);
                }
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> errorListener != null && errorListener.onError(this, what, extra));
            mediaPlayer.setOnInfoListener((mp, what, extra) -> infoListener != null && infoListener.onInfo(this, what, extra));
        }
        return mediaPlayer;
    }

    @Override
    public void prepareAsync() {
        if (mediaPlayer != null) {
            mediaPlayer.prepareAsync();
            return;
        }
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        final IMediaDataSource source = dataSource;
        Thread thread = new Thread(() -> read(source), "IjkMediaPlayer reader");
        thread.setDaemon(true);
        reader = thread;
        thread.start();
    }

    /**
     * Pulls the source until it ends, fails, or the player is stopped. Once prepared, reading goes on
     * only while started, as a player's buffer is drained only while it plays.
     */
    private void read(IMediaDataSource source) {
        Thread self = Thread.currentThread();
        byte[] buffer = new byte[READ_SIZE];
        long position = 0;
        try {
            while (reader == self) {
                if (prepared && !playing) {
                    Thread.sleep(WAIT_MS);
                    continue;
                }
                int n = source.readAt(position, buffer, 0, buffer.length);
                if (n < 0) {
                    post(self, () -> {
                        pauseClock();
                        if (completionListener != null) {
                            completionListener.onCompletion(this);
                        }
                    });
                    break;
                }
                if (n == 0) {
                    Thread.sleep(WAIT_MS);
                    continue;
                }
                position += n;
                if (!prepared) {
                    prepared = true;
                    post(self, () -> {
                        if (preparedListener != null) {
                            preparedListener.onPrepared(this);
                        }
                    });
                }
            }
        } catch (InterruptedException e) {
            // Stopped while waiting.
        } catch (Exception e) {
            post(self, () -> {
                pauseClock();
                if (errorListener != null) {
                    errorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                }
            });
        }
    }

    /** Calls back on the player's looper, unless the read that posts it has been stopped by then. */
    private void post(Thread from, Runnable event) {
        handler.post(() -> {
            if (reader == from) {
                event.run();
            }
        });
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        } else if (!playing) {
            startedAt = SystemClock.uptimeMillis();
            playing = true;
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        } else {
            pauseClock();
        }
    }

    private void pauseClock() {
        positionMs = getCurrentPosition();
        playing = false;
    }

    /** Stopping a stream ends its read; it cannot be started again. */
    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        } else {
            pauseClock();
            reader = null;
        }
    }

    /** A data source is closed here, as the player lets go of it. */
    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (dataSource != null) {
            try {
                dataSource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        reader = null;
        playing = false;
        dataSource = null;
        display = null;
        surface = null;
        preparedListener = null;
        completionListener = null;
        errorListener = null;
        infoListener = null;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : playing;
    }

    /** A live stream's clock jumps to msec; the bytes it would have decoded up to there are skipped. */
    @Override
    public void seekTo(long msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo((int) msec);
        } else {
            positionMs = msec;
            startedAt = SystemClock.uptimeMillis();
        }
    }

    /** Milliseconds played: the stream clock runs while started. */
    @Override
    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return playing ? positionMs + SystemClock.uptimeMillis() - startedAt : positionMs;
    }

    /** A live stream has no duration: 0. */
    @Override
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    /** The video's size once known; a stream, with no decoder here, has none: 0. */
    public int getVideoWidth() {
        return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
    }

    /** The tracks of a file or URL, by index; a stream, with no demuxer here, has none. */
    public ITrackInfo[] getTrackInfo() {
        if (mediaPlayer == null) {
            return new ITrackInfo[0];
        }
        MediaPlayer.TrackInfo[] tracks = mediaPlayer.getTrackInfo();
        ITrackInfo[] infos = new ITrackInfo[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            final MediaPlayer.TrackInfo track = tracks[i];
            infos[i] = new ITrackInfo() {
                @Override
                public int getTrackType() {
                    return track.getTrackType();
                }

                @Override
                public String getLanguage() {
                    return track.getLanguage();
                }
            };
        }
        return infos;
    }

    public void selectTrack(int index) {
        if (mediaPlayer != null) {
            mediaPlayer.selectTrack(index);
        }
    }

    public void deselectTrack(int index) {
        if (mediaPlayer != null) {
            mediaPlayer.deselectTrack(index);
        }
    }

    /** The index of the track of this type that plays, or -1. */
    public int getSelectedTrack(int trackType) {
        return mediaPlayer != null ? mediaPlayer.getSelectedTrack(trackType) : -1;
    }

    /** Bytes of audio read ahead of playback: with no decoder to wait for, none are held. */
    public long getAudioCachedBytes() {
        return 0;
    }

    /** Milliseconds of audio read ahead of playback: with no decoder to wait for, none are held. */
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
