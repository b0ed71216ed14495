package com.fenvinia.tv.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.fenvinia.R;
import com.fenvinia.net.CommandServer;
import com.fenvinia.sink.MessageType;
import com.fenvinia.source.AndroidMirrorDataSource;
import com.fenvinia.source.WinMirrorDataSource;
import com.fenvinia.util.BroadcastHelper;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * The mirror player screen. VideoReceiver opens one for each sender stream it accepts, with the
 * stream as the intent's data: "pc264:<index>:<host>:<srcType>". Source type 1 (an Android sender)
 * is read through AndroidMirrorDataSource, which strips the 32-byte headers; any other through
 * WinMirrorDataSource as raw data. The screen closes when the stream ends or fails, or when the
 * sender leaves ("sender.exit"); a size change of this sender's video ("com.fenvinia.video.size.change")
 * restarts the player on the same stream. Remote keys are forwarded to CommandServer.
 */
public class PlayExActivity extends Activity implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener {
    private static final String TAG = "PlayExActivity";
    private static final String ACTION_SIZE_CHANGE = "com.fenvinia.video.size.change";
    private static final String ACTION_SENDER_EXIT = "sender.exit";

    private SurfaceView surfaceView;
    private IjkMediaPlayer player;
    private IMediaDataSource dataSource;
    private String host;

    private final BroadcastReceiver streamReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive()  intent = [" + intent + "]");
            if (ACTION_SENDER_EXIT.equals(intent.getAction())) {
                finish();
            } else if (host.equals(intent.getStringExtra("extra"))) {
                startPlayer();
            }
        }
    };

    /**
     * Callable from any thread and from a service: the screen opens in a new task, or the one on
     * top is reused.
     */
    public static void launch(Context context, String stream) {
        Intent intent = new Intent(context, PlayExActivity.class);
        intent.setData(Uri.parse(stream));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_ex);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        surfaceView = findViewById(R.id.play_ex_surface);

        IntentFilter filter = new IntentFilter(ACTION_SIZE_CHANGE);
        filter.addAction(ACTION_SENDER_EXIT);
        BroadcastHelper.registerReceiver(this, streamReceiver, filter);
        openStream(getIntent().getData());
    }

    /**
     * A new sender stream while the screen is on top replaces the one playing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        closeStream();
        openStream(intent.getData());
    }

    private void openStream(Uri uri) {
        Log.d(TAG, "openStream() uri = [" + uri + "]");
        String[] fields = uri.toString().split(":");
        host = fields[2];
        if (Integer.parseInt(fields[3]) == 1) {
            dataSource = new AndroidMirrorDataSource(uri);
        } else {
            dataSource = new WinMirrorDataSource(uri);
        }
        startPlayer();
    }

    /**
     * A fresh player on the current stream; a player already running is released first, without
     * ending the stream.
     */
    private void startPlayer() {
        releasePlayer();
        player = new IjkMediaPlayer();
        player.setDisplay(surfaceView.getHolder());
        player.setDataSource(dataSource);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.prepareAsync();
    }

    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Ends the stream too: the sender's socket is closed.
     */
    private void closeStream() {
        releasePlayer();
        if (dataSource != null) {
            dataSource.shutdown();
            dataSource = null;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        Log.d(TAG, "onCompletion() called");
        finish();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError() what = [" + what + "], extra = [" + extra + "]");
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterReceiver(this, streamReceiver);
        closeStream();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown() called with: keyCode = [" + keyCode + "]");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                CommandServer.getInstance().onCommandEvent(MessageType.esc_key);
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_DPAD_CENTER:
                CommandServer.getInstance().onCommandEvent(MessageType.ok_key);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                CommandServer.getInstance().onCommandEvent(MessageType.right_key);
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
                CommandServer.getInstance().onCommandEvent(MessageType.left_key);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
