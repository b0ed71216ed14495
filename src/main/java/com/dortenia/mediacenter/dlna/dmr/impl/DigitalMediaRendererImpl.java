/*
 * Wraps a MediaRenderer behind the DigitalMediaRenderer interface and forwards lifecycle,
 * announcement and configuration calls to it. The DLNA context is passed to the renderer at
 * construction and again on each attchContext call. A MediaPlayControllerImpl is created only when
 * that context is non-null. start, stop and restart are synchronized on this object, and each
 * successful start adds a MultiPartRequestInterceptor to the renderer.
 */
package com.dortenia.mediacenter.dlna.dmr.impl;

import com.dortenia.mediacenter.core.dlna.DLNAContext;
import com.dortenia.mediacenter.core.dlna.DLNAContextWrapper;
import com.dortenia.mediacenter.core.dlna.LocalDeviceConfiguration;
import com.dortenia.mediacenter.core.dlna.service.IServiceControlResolver;
import com.dortenia.mediacenter.core.dlna.service.SimpleServiceControlRegister;
import com.dortenia.mediacenter.core.http.HttpRequestHandlerResolver;
import com.dortenia.mediacenter.core.http.interceptor.MultiPartRequestInterceptor;
import com.dortenia.mediacenter.dlna.dmr.DigitalMediaRenderer;
import com.dortenia.mediacenter.dlna.dmr.MediaRenderer;

public class DigitalMediaRendererImpl extends DLNAContextWrapper implements DigitalMediaRenderer {

	private MediaRenderer	mediaRenderer	= new MediaRenderer();

	public DigitalMediaRendererImpl() {
		this(null);
	}

	public DigitalMediaRendererImpl(DLNAContext context) {
		super(context);
		// The context is null when the no-argument constructor is used, so the play controller is
		// not created until attchContext supplies a context.
		mediaRenderer.setDLNAContext(context);
		// Goes through the overridden setter, which forwards to mediaRenderer; the field
		// initializer has already run by this point, so the renderer exists.
		this.setServiceControlResolver(new SimpleServiceControlRegister().register());
		// MediaPlayControllerImpl reads the Android Context through the renderer's DLNA context in
		// its constructor, so it is built only once a context is present.
		if (context != null) {
			setPlayController();
		}
	}

	private void setPlayController() {
		mediaRenderer.setPlayController(new MediaPlayControllerImpl(mediaRenderer));
	}

	@Override
	public void announce() {
		mediaRenderer.announce();
	}

	@Override
	public void attchContext(DLNAContext context) {
		super.attchContext(context);
		mediaRenderer.setDLNAContext(context);

		if (context != null) {
			// Each attach with a non-null context replaces the play controller with a new one
			// bound to that context.
			setPlayController();
		}
	}

	@Override
	public void byebye() {
		mediaRenderer.byebye();
	}

	@Override
	public boolean isRunning() {
		return mediaRenderer.isRunning();
	}

	@Override
	public synchronized boolean restart() {
		// The result of stop is ignored, so restart goes on to start even when the renderer was
		// not running.
		mediaRenderer.stop();

		boolean isSuccess = mediaRenderer.start();
		if (isSuccess) {
			mediaRenderer.addRequestInterceptor(new MultiPartRequestInterceptor());
		}
		return isSuccess;
	}

	@Override
	public void setDeviceConfiguration(LocalDeviceConfiguration deviceConfiguration) {
		mediaRenderer.setDeviceConfiguration(deviceConfiguration);
	}

	@Override
	public void setHandlerResolver(HttpRequestHandlerResolver resolver) {
		mediaRenderer.setHandlerResolver(resolver);
	}

	@Override
	public void setServiceControlResolver(IServiceControlResolver controlResolver) {
		mediaRenderer.setServiceControlResolver(controlResolver);
	}

	@Override
	public synchronized boolean start() {
		// An already running renderer returns true without calling start again, so no second
		// interceptor is added.
		if (!isRunning()) {
			boolean isSuccess = mediaRenderer.start();
			if (isSuccess) {
				mediaRenderer.addRequestInterceptor(new MultiPartRequestInterceptor());
			}
			return isSuccess;
		} else {
			return true;
		}
	}

	@Override
	public synchronized boolean stop() {
		// Stopping a renderer that is not running counts as success.
		if (isRunning()) {
			return mediaRenderer.stop();
		}
		return true;
	}
}
