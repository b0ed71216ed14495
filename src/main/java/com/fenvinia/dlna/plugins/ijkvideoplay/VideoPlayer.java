/*
 * Plays a video through the inherited player screen and, when the renderer starts it with
 * isRenderPlay, keeps the renderer informed over broadcasts. onCreate registers an inner receiver
 * for command broadcasts, reports Play, and starts a once-a-second position report on the
 * main-thread handler. Incoming Play, Pause, Seek and Stop/Exit commands drive the IjkVideoView
 * and are answered with the matching state broadcast. onStop and onDestroy cancel the position
 * report and announce Stop, and only onDestroy unregisters the receiver, pairing the register in
 * onCreate.
 */
package com.fenvinia.dlna.plugins.ijkvideoplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.fenvinia.R;
import com.fenvinia.tv.activity.PlayActivity;
import com.fenvinia.tv.media.IjkVideoView;
import com.fenvinia.util.BroadcastHelper;
import com.dortenia.mediacenter.core.util.TimeUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayer extends PlayActivity{

    /**
     * Read from each launching intent's isRenderPlay extra; when false, every send method returns
     * without broadcasting, so local playback stays silent.
     */
    private boolean renderPlay = false;
    private RendererCommandBroadCast commandReceiver;
    private String state;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so seekReporter runs there.
     */
    private Handler handler = new Handler();
    // Reports the current playback position once per second, with the duration, which is only
    // known once the media is prepared (after the Play report)
    private Runnable seekReporter = new Runnable() {
        @Override
        public void run() {
            Intent it = new Intent();
            it.putExtra("command", "Seek");
            it.putExtra("realtime",getPositionText());
            it.putExtra("CurrentDuration", getDurationText());
            commandReceiver.sendIntent(it);
            handler.removeCallbacksAndMessages(seekReporter);
            handler.postDelayed(this, 1000);
        }
    };

    private String getDurationText(){
        return TimeUtils.convertToRealTime(getDuration());
    }

    private void reportPlaying(){
        Intent it = new Intent();
        it.putExtra("command", "Play");
        it.putExtra("CurrentDuration", getDurationText());
        it.putExtra("mediastate", "PLAYING");
        state = "PLAYING";
        commandReceiver.sendIntent(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Must be set before reportPlaying below, because that broadcast is gated on it; the
        // receiver must exist too, since reportPlaying sends through it.
        renderPlay = intent.getBooleanExtra("isRenderPlay", false);
        commandReceiver = new RendererCommandBroadCast(this);
        commandReceiver.register();
        reportPlaying();
        // The first position report comes one second after start; seekReporter then reposts itself
        // each second until onStop or onDestroy removes it.
        handler.postDelayed(seekReporter, 1000);
    }

    /**
     * The renderer's next media while this player is on top (its intents are single-top): played
     * in place of the current one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, later getIntent() calls would still return the first media's intent.
        setIntent(intent);
        renderPlay = intent.getBooleanExtra("isRenderPlay", false);
        IjkVideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoURI(intent.getData());
        videoView.start();
        reportPlaying();
    }

    /**
     * The clip's end is reported as the renderer's own code reads it, before the screen closes.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        // sendStateExtra drops anything once isFinishing() is true, so the STOPPED report with
        // mediacomplete=1 must go out before super.onCompletion runs.
        commandReceiver.sendStateExtra("STOPPED", "mediacomplete", "1");
        super.onCompletion(mp);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(seekReporter);
        state = "STOPPED";
        commandReceiver.sendCommand("Stop", "mediastate", "STOPPED");
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // must stay paired with the single register in onCreate.
        commandReceiver.unregister();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Leaving the screen ends the per-second report and announces Stop; the receiver stays
        // registered until onDestroy.
        handler.removeCallbacks(seekReporter);
        state = "STOPPED";
        commandReceiver.sendCommand("Stop", "mediastate", "STOPPED");
        super.onStop();
    }

    private String getPositionText(){
        return TimeUtils.convertToRealTime(getCurrentPosition());
    }


    /**
     * Carries both directions of the renderer link: command broadcasts come in, and state
     * broadcasts go out under one STATE action.
     */
    public class RendererCommandBroadCast extends BroadcastReceiver {
        private Context context = null;

        public RendererCommandBroadCast(Context context) {
            this.context = context;
        }

        public void register() {
            IntentFilter intentFilter_play = new IntentFilter(
                    "com.android.rockchip.mediashare.player.command");
            BroadcastHelper.registerNotExported(context, this, intentFilter_play);
        }

        public void unregister() {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if ("com.android.rockchip.mediashare.player.command".equals(action)) {
                String cmd = intent.getStringExtra("command");
                IjkVideoView videoView = findViewById(R.id.video_view);
                // Each command is reported back in the state the renderer's transport takes.
                if ("Play".equals(cmd)) {
                    videoView.start();
                    reportPlaying();
                } else if ("Pause".equals(cmd)) {
                    videoView.pause();
                    sendCommand("Pause", "mediastate", "PAUSED_PLAYBACK");
                } else if ("Seek".equals(cmd) && "REL_TIME".equals(intent.getStringExtra("position"))) {
                    videoView.seekTo(TimeUtils.convertRealTimeToInt(intent.getStringExtra("realtime")));
                } else if ("Stop".equals(cmd) || "Exit".equals(cmd)) {
                    sendCommand("Stop", "mediastate", "STOPPED");
                    stopPlayback();
                }
            }
        }

        public void sendStateExtra(String state, String tag, String value){
            if(!renderPlay || isFinishing()){
                return;
            }
            Intent it = new Intent("com.dortenia.mediacenter.player.STATE");
            it.putExtra("mediastate", state);
            // The extra is added only when tag and value are both given; sendState passes null for
            // both, so only mediastate goes out.
            if(tag != null && value != null){
                it.putExtra(tag,value);
            }
            VideoPlayer.this.state = state;
            context.sendBroadcast(it);
        }

        public void sendIntent(Intent intent){
            if(!renderPlay || isFinishing()){
                return;
            }
            // Sets the STATE action on the caller's own intent in place, so callers only fill in
            // extras.
            intent.setAction("com.dortenia.mediacenter.player.STATE");
            context.sendBroadcast(intent);
        }

        public void sendCommand(String cmd, String tag, String value){
            // Gated on isRenderPlay only: the Stop of onStop and onDestroy also goes out while the
            // activity is finishing.
            if(!renderPlay){
                return;
            }
            Intent it = new Intent("com.dortenia.mediacenter.player.STATE");
            it.putExtra("command", cmd);
            it.putExtra(tag,value);
            context.sendBroadcast(it);
        }

        public void sendState(String state){
            sendStateExtra(state, null, null);
        }

    }

}
