package com.fenvinia.dlna.plugins.ijkvideoplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.fenvinia.tv.activity.PlayActivity;
import com.dortenia.mediacenter.core.util.TimeUtils;

public class VideoPlayer extends PlayActivity{

    private boolean renderPlay = false;
    private RendererCommandBroadCast commandReceiver;
    private String state;
    private Handler handler = new Handler();
    // Reports the current playback position once per second
    private Runnable seekReporter = new Runnable() {
        @Override
        public void run() {
            Intent it = new Intent();
            it.putExtra("command", "Seek");
            it.putExtra("realtime",getPositionText());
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
        // Defaults to false, and while false every send method below drops its broadcast.
        renderPlay = intent.getBooleanExtra("isRenderPlay", false);
        commandReceiver = new RendererCommandBroadCast(this);
        // Sends the Play state with duration before position reporting starts, so the first Seek
        // update follows it.
        reportPlaying();
        handler.postDelayed(seekReporter, 1000);
    }


    @Override
    protected void onDestroy() {
        handler.removeCallbacks(seekReporter);
        state = "STOPPED";
        commandReceiver.sendCommand("Stop", "mediastate", "STOPPED");
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Stops the position loop before reporting Stop, so no Seek broadcast follows it.
        handler.removeCallbacks(seekReporter);
        state = "STOPPED";
        commandReceiver.sendCommand("Stop", "mediastate", "STOPPED");
        super.onStop();
    }

    private String getPositionText(){
        return TimeUtils.convertToRealTime(getCurrentPosition());
    }


    public class RendererCommandBroadCast extends BroadcastReceiver {
        private Context context = null;

        public RendererCommandBroadCast(Context context) {
            this.context = context;
        }

        public void register() {
            IntentFilter intentFilter_play = new IntentFilter(
                    "com.android.rockchip.mediashare.player.command");
            context.registerReceiver(this, intentFilter_play);
        }

        public void unregister() {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if ("com.android.rockchip.mediashare.player.command".equals(action)) {
                String cmd = intent.getStringExtra("command");
            }
        }

        public void sendStateExtra(String state, String tag, String value){
            // Sends nothing unless started with isRenderPlay or while the activity is finishing.
            if(!renderPlay || isFinishing()){
                return;
            }
            Intent it = new Intent("com.dortenia.mediacenter.player.STATE");
            it.putExtra("mediastate", state);
            if(tag != null && value != null){
                it.putExtra(tag,value);
            }
            // The outer state changes only when the broadcast actually goes out.
            VideoPlayer.this.state = state;
            context.sendBroadcast(it);
        }

        public void sendIntent(Intent intent){
            if(!renderPlay || isFinishing()){
                return;
            }
            // Overwrites any action the caller set, so callers supply only extras.
            intent.setAction("com.dortenia.mediacenter.player.STATE");
            context.sendBroadcast(intent);
        }

        public void sendCommand(String cmd, String tag, String value){
            // Same gate as the other senders. When onStop runs during finish, no Stop is
            // broadcast.
            if(!renderPlay || isFinishing()){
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
