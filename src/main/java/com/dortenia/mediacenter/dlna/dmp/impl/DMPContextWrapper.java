/*
 * Forwards each DigitalMediaPlayer method it overrides to a wrapped player, while also acting as a
 * DLNAContextWrapper around a context. The player comes either from the two-argument constructor
 * or, once only, from attchDigitalMediaPlayer. The other constructors leave it null, so a player
 * must be attached before any forwarded call, and hasAttchDigitalMediaPlayer lets callers check
 * that first. The forwarding methods add no behaviour of their own: arguments, return values and
 * callbacks pass through unchanged.
 */
package com.dortenia.mediacenter.dlna.dmp.impl;

import com.dortenia.mediacenter.core.dlna.AsyncTaskCallback;
import com.dortenia.mediacenter.core.dlna.DLNAContext;
import com.dortenia.mediacenter.core.dlna.DLNAContextWrapper;
import com.dortenia.mediacenter.core.dlna.DLNAControlpoint;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.BrowseResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.contentdirectory.SearchResponse;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.core.upnp.Service;
import com.dortenia.mediacenter.core.upnp.device.DeviceChangeListener;
import com.dortenia.mediacenter.core.upnp.event.EventListener;
import com.dortenia.mediacenter.dlna.dmp.DigitalMediaPlayer;
import com.dortenia.mediacenter.dlna.dmp.model.ObjectIdentity;
import com.dortenia.mediacenter.dlna.model.DeviceItem;

public class DMPContextWrapper extends DLNAContextWrapper implements
		DigitalMediaPlayer {

	/**
	 * Target of all forwarding; null until given to the two-argument constructor or to
	 * attchDigitalMediaPlayer.
	 */
	private DigitalMediaPlayer baseDMP;

	public DMPContextWrapper() {
		// Starts with a null context and no player.
		super(null);
	}

	/**
	 * Wraps the given context but leaves the player unset, so attchDigitalMediaPlayer is still
	 * needed before forwarding calls.
	 */
	public DMPContextWrapper(final DLNAContext context) {
		super(context);
	}

	/**
	 * When a non-null player is given here, a later attchDigitalMediaPlayer on this instance
	 * throws because the slot is already filled.
	 */
	public DMPContextWrapper(DLNAContext next,
			DigitalMediaPlayer digitalMediaPlayer) {
		super(next);
		this.baseDMP = digitalMediaPlayer;
	}

	@Override
	public void addDeviceChangeListener(final DeviceChangeListener listener) {
		this.baseDMP.addDeviceChangeListener(listener);
	}

	@Override
	public void addEventListener(final EventListener eventListener) {
		this.baseDMP.addEventListener(eventListener);
	}

	public void attchDigitalMediaPlayer(
			DigitalMediaPlayer digitalMediaPlayer) {
		// A player can be attached only once; a second attach throws IllegalStateException rather
		// than replacing it. Attaching null leaves the slot empty, so a later attach still
		// succeeds.
		if (this.baseDMP != null) {
			throw new IllegalStateException("DigitalMediaPlayer already set");
		}
		this.baseDMP = digitalMediaPlayer;
	}

	@Override
	public void browseDirectChildren(final Device device,
			final ObjectIdentity id,
			final AsyncTaskCallback<BrowseResponse> callback) {
		this.baseDMP.browseDirectChildren(device, id, callback);
	}

	@Override
	public void browseDirectChildren(final Device device,
			final ObjectIdentity id, final int startIndex,
			final int requestCount, final String filter,
			final String sortCriteria,
			final AsyncTaskCallback<BrowseResponse> callback) {
		this.baseDMP.browseDirectChildren(device, id, startIndex, requestCount,
				filter, sortCriteria, callback);
	}

	@Override
	public void browseDirectChildren(final DeviceItem deviceItem,
			final ObjectIdentity id,
			final AsyncTaskCallback<BrowseResponse> callback) {
		this.baseDMP.browseDirectChildren(deviceItem, id, callback);
	}

	@Override
	public void browseDirectChildren(final DeviceItem deviceItem,
			final ObjectIdentity id, final int startIndex,
			final int requestCount, final String filter,
			final String sortCriteria,
			final AsyncTaskCallback<BrowseResponse> callback) {
		this.baseDMP.browseDirectChildren(deviceItem, id, startIndex,
				requestCount, filter, sortCriteria, callback);
	}

	@Override
	public void browseMetaData(final Device device, final ObjectIdentity id,
			final AsyncTaskCallback<BrowseResponse> callback) {
		this.baseDMP.browseMetaData(device, id, callback);
	}

	@Override
	public void browseMetaData(final DeviceItem deviceItem,
			final ObjectIdentity id,
			final AsyncTaskCallback<BrowseResponse> callback) {
		this.baseDMP.browseMetaData(deviceItem, id, callback);
	}

	@Override
	public void browseRootChildren(final Device device,
			final AsyncTaskCallback<BrowseResponse> callback) {
		this.baseDMP.browseRootChildren(device, callback);
	}

	@Override
	public void browseRootChildren(final DeviceItem deviceItem,
			final AsyncTaskCallback<BrowseResponse> callback) {
		this.baseDMP.browseRootChildren(deviceItem, callback);
	}

	@Override
	public DLNAControlpoint getControlpoint() {
		// Returns whatever control point the wrapped player reports; this wrapper holds none of
		// its own.
		return this.baseDMP.getControlpoint();
	}

	@Override
	public Device getDevice(final DeviceItem deviceItem) {
		return this.baseDMP.getDevice(deviceItem);
	}

	@Override
	public Device getDevice(final String udn) {
		return this.baseDMP.getDevice(udn);
	}

	public boolean hasAttchDigitalMediaPlayer() {
		// True once a non-null player is held; check this on an instance built without one before
		// calling the forwarding methods.
		return this.baseDMP != null;
	}

	@Override
	public boolean isRunning() {
		return this.baseDMP.isRunning();
	}

	@Override
	public boolean isSubscribed(final Service service) {
		return this.baseDMP.isSubscribed(service);
	}

	@Override
	public void queryMediaContent(final Device device,
			final ObjectIdentity identity, final int startIndex,
			final int requestCount, final String searchCaiteria,
			final String filter, final String sortCriteria,
			final AsyncTaskCallback<SearchResponse> callback) {
		this.baseDMP.queryMediaContent(device, identity, startIndex,
				requestCount, searchCaiteria, filter, sortCriteria, callback);

	}

	@Override
	public void removeAllDevice() {
		// Clearing devices is left entirely to the wrapped player.
		this.baseDMP.removeAllDevice();
	}

	@Override
	public void removeDeviceChangeListener(final DeviceChangeListener listener) {
		this.baseDMP.removeDeviceChangeListener(listener);
	}

	@Override
	public void removeEventListener(final EventListener eventListener) {
		this.baseDMP.removeEventListener(eventListener);
	}

	@Override
	public boolean restart() {
		return this.baseDMP.restart();
	}

	@Override
	public void search() {
		this.baseDMP.search();
	}

	@Override
	public void search(final int mx) {
		this.baseDMP.search(mx);
	}

	@Override
	public void search(final String target, final int mx) {
		this.baseDMP.search(target, mx);
	}

	@Override
	public boolean start() {
		// Lifecycle calls act on the wrapped player only; the wrapped context is neither started
		// nor stopped here.
		return this.baseDMP.start();
	}

	@Override
	public boolean stop() {
		return this.baseDMP.stop();
	}

	@Override
	public void subscribe(final Service service, final long duration) {
		this.baseDMP.subscribe(service, duration);
	}

	@Override
	public void unsubscribe(final Service service) {
		this.baseDMP.unsubscribe(service);
	}
}
