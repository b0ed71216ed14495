package com.fenvinia.tv.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.fenvinia.R;
import com.fenvinia.service.MediaPlayerService;
import com.fenvinia.settings.Setting;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Plays one video through IjkMediaPlayer on a render view centred in this layout: a SurfaceView or
 * a TextureView. The picture keeps the chosen aspect ratio and is drawn at the chosen quality; the
 * media controller, once set, shows the transport controls over it. A player handed to
 * MediaPlayerService plays on in the background without a picture.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {

    private static final String TAG = "IjkVideoView";

    public static final int RENDER_SURFACE_VIEW = 0;
    public static final int RENDER_TEXTURE_VIEW = 1;
    private static final int RENDER_COUNT = 2;

    /** Fit inside the view, fill it, the video's own size, 16:9 or 4:3 inside the view. */
    public static final int AR_FIT = 0;
    public static final int AR_FILL = 1;
    public static final int AR_WRAP = 2;
    public static final int AR_16_9 = 3;
    public static final int AR_4_3 = 4;
    private static final int AR_COUNT = 5;

    private String path;
    private Uri uri;
    private boolean swDecode;
    private IjkMediaPlayer player;
    private boolean prepared;
    private boolean playWhenPrepared;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private AndroidMediaController mediaController;

    private View renderView;
    private SurfaceHolder surfaceHolder;
    private Surface surface;
    private int renderType;
    private int aspectRatio = AR_FIT;
    private int quality = VideoQuality.QUALITY_AUTO;
    private boolean verticalShow;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setRender(RENDER_SURFACE_VIEW);
    }

    public static String getAspectRatioName(Context context, int aspectRatio) {
        return context.getResources().getStringArray(R.array.player_aspect_ratios)[aspectRatio];
    }

    public static String getRenderName(Context context, int renderType) {
        return context.getResources().getStringArray(R.array.player_renders)[renderType];
    }

    /**
     * Takes effect when the next video opens: software decoding when true, else the hardware
     * decoder (MediaCodec).
     */
    public void setDecode(boolean swDecode) {
        this.swDecode = swDecode;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setMediaController(AndroidMediaController controller) {
        mediaController = controller;
        controller.setMediaPlayer(this);
        controller.setAnchorView(this);
        controller.setEnabled(prepared);
    }

    public void setVideoPath(String path) {
        this.path = path;
        uri = null;
        openVideo();
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        path = null;
        openVideo();
    }

    /**
     * A source that cannot be opened is reported to the error listener at once.
     */
    private void openVideo() {
        release(false);
        player = new IjkMediaPlayer();
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", swDecode ? 0 : 1);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            applyLayout();
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
            if (playWhenPrepared) {
                mp.start();
            }
        });
        player.setOnCompletionListener(mp -> {
            playWhenPrepared = false;
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "error " + what + ", " + extra);
            prepared = false;
            playWhenPrepared = false;
            return errorListener != null && errorListener.onError(mp, what, extra);
        });
        attachDisplay();
        try {
            if (path != null) {
                player.setDataSource(path);
            } else {
                player.setDataSource(getContext(), uri);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot open " + (path != null ? path : uri), e);
            if (errorListener != null) {
                errorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    /**
     * Plays once prepared.
     */
    @Override
    public void start() {
        playWhenPrepared = true;
        if (prepared) {
            player.start();
        }
    }

    @Override
    public void pause() {
        playWhenPrepared = false;
        if (isPlaying()) {
            player.pause();
        }
    }

    /**
     * Stops and lets go of the player; nothing plays until a video is opened again.
     */
    public void stopPlayback() {
        if (player != null) {
            if (prepared) {
                player.stop();
            }
            player.release();
            player = null;
            prepared = false;
            playWhenPrepared = false;
        }
    }

    /**
     * Lets go of the player; with clearTargetState a start() asked for before is forgotten too.
     */
    public void release(boolean clearTargetState) {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
        if (clearTargetState) {
            playWhenPrepared = false;
        }
    }

    public boolean isBackgroundPlayEnabled() {
        return Setting.get().isEnableBackground();
    }

    /**
     * Hands the player to MediaPlayerService, where it plays on without a picture.
     */
    public void enterBackground() {
        if (player != null) {
            player.setDisplay(null);
            MediaPlayerService.setPlayer(player);
            MediaPlayerService.startPlayerService(getContext());
            player = null;
            prepared = false;
        }
    }

    /**
     * Ends a player left playing in the background.
     */
    public void stopBackgroundPlay() {
        MediaPlayerService.setPlayer(null);
        MediaPlayerService.stopPlayerService(getContext());
    }

    public void toggleMediaControls() {
        if (mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
    }

    public int toggleVideoQuality() {
        quality = (quality + 1) % VideoQuality.COUNT;
        applyLayout();
        return quality;
    }

    public int toggleAspectRatio() {
        aspectRatio = (aspectRatio + 1) % AR_COUNT;
        applyLayout();
        return aspectRatio;
    }

    public int toggleRenderType() {
        setRender((renderType + 1) % RENDER_COUNT);
        return renderType;
    }

    /**
     * Turns the screen between portrait and landscape.
     */
    public void toggleVerticalShow() {
        verticalShow = !verticalShow;
        ((Activity) getContext()).setRequestedOrientation(verticalShow
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public int getDuration() {
        return prepared ? (int) player.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? (int) player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    public ITrackInfo[] getTrackInfo() {
        return player != null ? player.getTrackInfo() : null;
    }

    public void selectTrack(int index) {
        if (player != null) {
            player.selectTrack(index);
        }
    }

    public void deselectTrack(int index) {
        if (player != null) {
            player.deselectTrack(index);
        }
    }

    public int getSelectedTrack(int trackType) {
        return player != null ? player.getSelectedTrack(trackType) : -1;
    }

    /**
     * Replaces the render view; the player draws on the new one once its surface is ready.
     */
    private void setRender(int type) {
        if (renderView != null) {
            removeView(renderView);
        }
        renderType = type;
        if (type == RENDER_TEXTURE_VIEW) {
            TextureView view = new TextureView(getContext());
            view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    surface = new Surface(texture);
                    attachDisplay();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    if (player != null) {
                        player.setSurface(null);
                    }
                    surface.release();
                    surface = null;
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
            renderView = view;
        } else {
            SurfaceView view = new SurfaceView(getContext());
            view.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    surfaceHolder = holder;
                    attachDisplay();
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    surfaceHolder = null;
                    if (player != null) {
                        player.setDisplay(null);
                    }
                }
            });
            renderView = view;
        }
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        applyLayout();
    }

    private void attachDisplay() {
        if (player != null) {
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            } else if (surface != null) {
                player.setSurface(surface);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::applyLayout);
    }

    /**
     * Sizes the render view for the aspect ratio, and a SurfaceView's buffer for the quality. Until
     * the video's size is known the render view fills this view.
     */
    private void applyLayout() {
        int videoWidth = player != null ? player.getVideoWidth() : 0;
        int videoHeight = player != null ? player.getVideoHeight() : 0;
        int width = LayoutParams.MATCH_PARENT;
        int height = LayoutParams.MATCH_PARENT;
        if (videoWidth > 0 && videoHeight > 0 && getWidth() > 0 && getHeight() > 0 && aspectRatio != AR_FILL) {
            if (aspectRatio == AR_WRAP) {
                width = videoWidth;
                height = videoHeight;
            } else {
                float ratio = aspectRatio == AR_16_9 ? 16f / 9 : aspectRatio == AR_4_3 ? 4f / 3 : (float) videoWidth / videoHeight;
                if (getWidth() > getHeight() * ratio) {
                    height = getHeight();
                    width = (int) (height * ratio);
                } else {
                    width = getWidth();
                    height = (int) (width / ratio);
                }
            }
        }
        LayoutParams params = (LayoutParams) renderView.getLayoutParams();
        params.width = width;
        params.height = height;
        renderView.setLayoutParams(params);
        if (renderView instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) renderView).getHolder();
            int lines = VideoQuality.getLines(quality);
            if (lines > 0 && videoWidth > 0 && videoHeight > 0) {
                holder.setFixedSize(videoWidth * lines / videoHeight, lines);
            } else {
                holder.setSizeFromLayout();
            }
        }
    }
}
