package com.fenvinia.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvinia.util.DebugLog;
import com.fenvinia.util.LogManager;

/**
 * Until setListener is called, every intent is dropped silently. Actions are matched
 * case-insensitively, and unknown ones are ignored.
 */
public class MediaControlBrocastReceiver extends BroadcastReceiver {

	private static final DebugLog logger = LogManager.getLogger();
	
	private MediaControlCenter.MediaControlListener listener;
	
	public void setListener(MediaControlCenter.MediaControlListener l) {
		listener = l;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		
		if (listener == null) {
			return;
		} else {
			dispatchIntent(intent);
		}
	}
	
	private void dispatchIntent(Intent intent) {
		String action = intent.getAction();
		if (action.equalsIgnoreCase("com.fenvinia.control.play_command")) {
			listener.onPlay();
			
		} else if (action.equalsIgnoreCase("com.fenvinia.control.pause_command")) {
			listener.onPause();
			
		} else if (action.equalsIgnoreCase("com.fenvinia.control.stop_command")) {
			// A missing stop type or seek extra arrives as 0.
			int type = intent.getIntExtra("get_param_stoptype", 0);
			listener.onStop(type);
			
		} else if (action.equalsIgnoreCase("com.fenvinia.control.seekps_command")) {
			int time = intent.getIntExtra("get_param_seekps", 0);
			listener.onSeek(time);
		} else if (action.equalsIgnoreCase("com.fenvinia.control.cover")) {
			// Cover, metadata and IP address are passed as null when their extra is absent.
			byte[] bytes = intent.getByteArrayExtra("get_param_cover");
			listener.onCover(bytes);
		} else if (action.equalsIgnoreCase("com.fenvinia.control.metadata")) {
			String metadata = intent.getStringExtra("get_param_metadata");
			listener.onMetadata(metadata);
		} else if (action.equalsIgnoreCase("com.fenvinia.control.ipaddr")) {
			String ipAddr = intent.getStringExtra("get_param_ipaddr");
			listener.onIpAddress(ipAddr);
		}
	}

}
