package com.fenvinia.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvinia.jni.PlatinumJniProxy;
import com.fenvinia.util.DebugLog;
import com.fenvinia.util.LogManager;

public class DLNAGenaEventBrocastReceiver extends BroadcastReceiver {

	private static final DebugLog logger = LogManager.getLogger();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Intents without an action are ignored.
		if (action == null) {
			return;
		}
		if ("com.fenvinia.platinum.tocontrolpointer.cmd.intent".equalsIgnoreCase(action)) {
			handleCommand(intent);
		}
	}
	
	private void handleCommand(Intent intent) {
		int cmd = intent.getIntExtra("get_dlna_renderer_tocontrolpointer.cmd", 0);
		// 256, 257 and 258 match the codes sent by PlaybackBroadcaster. A missing extra reads as 0
		// and is ignored. A missing string extra is passed on as null.
		switch (cmd) {
		case 256: // duration
			{
				String param = intent.getStringExtra("get_param_media_duration");
				PlatinumJniProxy.responseGenaEvent(256, param, null);
				break;
			}
		case 257: // position
			{
				String param = intent.getStringExtra("get_param_media_position");
				PlatinumJniProxy.responseGenaEvent(257, param, null);
				break;
			}
		case 258: // playing state
			{
				String param = intent.getStringExtra("get_param_media_playingstate");
				PlatinumJniProxy.responseGenaEvent(258, param, null);
				if ("STOPPED".equalsIgnoreCase(param)) {
					// Reset the reported position once playback stops
					PlatinumJniProxy.responseGenaEvent(257, "00:00:00", null);
				}
				break;
			}
		default:
			break;
		}
	}

}
