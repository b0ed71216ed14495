/*
 * Turns renderer play-control calls into Android broadcasts, and turns volume and mute calls into
 * SysUtils calls. The Android Context is captured once, in the constructor, from the device's DLNA
 * context. Play, pause, stop, next, previous and exit all send one broadcast action with a
 * "command" extra. Seek and transform send the same action with extra fields. Position, duration,
 * buffer and playing state are not tracked and report zero or false. Every command returns true
 * once its broadcast or volume call is made; no reply from a receiver is awaited.
 */
package com.dortenia.mediacenter.dlna.dmr.impl;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.dortenia.mediacenter.core.dlna.DLNADevice;
import com.dortenia.mediacenter.core.dlna.service.IPlayController;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformItem;
import com.dortenia.mediacenter.dlna.dmr.SysUtils;

public class MediaPlayControllerImpl implements IPlayController {

	/**
	 * Used for every broadcast and volume call; it never changes after construction.
	 */
	private Context	context;

	public MediaPlayControllerImpl(DLNADevice device) {
		// The device must already hold a non-null DLNA context, or this dereference throws.
		this.context = device.getDLNAContext().getContext();
	}

	/**
	 * Wraps the command name in the shared action and returns true as soon as the broadcast is
	 * sent, because sendBroadcast gives no delivery result.
	 */
	private boolean executeCommand(String command) {
		Intent cmdIntent = new Intent("com.android.rockchip.mediashare.player.command");
		cmdIntent.putExtra("command", command);
		context.sendBroadcast(cmdIntent);
		return true;
	}

	@Override
	public boolean adjustVolume(int currentVolume) {
		// Volume setting and both step adjustments act on STREAM_SYSTEM, while getVolume and
		// isMute go through other SysUtils helpers.
		SysUtils.setVolume(context, AudioManager.STREAM_SYSTEM, currentVolume);
		return true;
	}

	@Override
	public boolean doFinish() {
		return executeCommand("Exit");
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return 0;
	}

	@Override
	public int getDuration() {
		return 0;
	}

	@Override
	public int getVolume() {
		return SysUtils.getOrigVolume(context);
	}

	@Override
	public boolean isMute() {
		return SysUtils.isMute(context);
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public boolean minusVolume() {
		SysUtils.volumeAdjust(context, AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_LOWER);
		return true;
	}

	@Override
	public boolean next() {
		return executeCommand("Next");

	}

	@Override
	public boolean pause() {
		return executeCommand("Pause");
	}

	@Override
	public boolean plusVolume() {
		SysUtils.volumeAdjust(context, AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_RAISE);
		return true;
	}

	@Override
	public boolean prev() {
		return executeCommand("Previous");
	}

	@Override
	public boolean seekTo(String position, String realTime) {
		// Built directly rather than through executeCommand because the position and realtime
		// strings must travel as extras alongside the command.
		Intent cmdIntent = new Intent("com.android.rockchip.mediashare.player.command");
		cmdIntent.putExtra("command", "Seek");
		cmdIntent.putExtra("position", position);
		cmdIntent.putExtra("realtime", realTime);

		context.sendBroadcast(cmdIntent);
		return true;
	}

	@Override
	public boolean setMute(boolean isMute) {
		SysUtils.setMute(context, isMute);
		return true;
	}

	@Override
	public boolean start() {
		return executeCommand("Play");
	}

	@Override
	public boolean stop() {
		return executeCommand("Stop");
	}

	@Override
	public boolean execTransform(TransformItem transformItem) {
		Intent cmdIntent = new Intent("com.android.rockchip.mediashare.player.command");
		cmdIntent.putExtra("command", "Transform");
		// The item is sent as an intent extra, so its type must be one that putExtra accepts.
		cmdIntent.putExtra("transformitem", transformItem);
		context.sendBroadcast(cmdIntent);

		return true;
	}

}
