/*
 * Wraps a MediaServer behind the DigitalMediaServer interface and forwards lifecycle and
 * configuration calls to it. Share-directory operations are routed to the server's
 * ContentDirectory service. That service is looked up on each call by its service-type id and then
 * cast, so these methods depend on the resolver installed in the constructor. The current content
 * policy is remembered, so setting the same policy again does nothing. start, stop and restart are
 * synchronized, and each successful start adds a MultiPartRequestInterceptor to the server.
 */
package com.dortenia.mediacenter.dlna.dms.impl;

import com.dortenia.mediacenter.core.dlna.DLNAContext;
import com.dortenia.mediacenter.core.dlna.DLNAContextWrapper;
import com.dortenia.mediacenter.core.dlna.LocalDeviceConfiguration;
import com.dortenia.mediacenter.core.dlna.enumeration.ContentDirectoryPolicy;
import com.dortenia.mediacenter.core.dlna.enumeration.ServiceType;
import com.dortenia.mediacenter.core.dlna.service.IServiceControlResolver;
import com.dortenia.mediacenter.core.dlna.service.SimpleServiceControlRegister;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentDirectory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.DirectoryList;
import com.dortenia.mediacenter.core.http.HttpRequestHandlerResolver;
import com.dortenia.mediacenter.core.http.interceptor.MultiPartRequestInterceptor;
import com.dortenia.mediacenter.dlna.dms.DigitalMediaServer;
import com.dortenia.mediacenter.dlna.dms.MediaServer;

import java.io.File;

public class DigitalMediaServerImpl extends DLNAContextWrapper implements DigitalMediaServer {

	private MediaServer				mediaServer			= new MediaServer();

	/**
	 * Starts as null, so a first call to setContentDirectoryPolicy with null matches it and
	 * applies nothing.
	 */
	private ContentDirectoryPolicy	mCurrentPolicy;

	public DigitalMediaServerImpl() {
		this(null);
	}

	public DigitalMediaServerImpl(DLNAContext dlnaContext) {
		super(dlnaContext);
		mediaServer.setDLNAContext(dlnaContext);
		// Goes through the overridden setter, which forwards to mediaServer; the ContentDirectory
		// lookups below are answered through the resolver set here.
		this.setServiceControlResolver(new SimpleServiceControlRegister().register());
	}

	private ContentDirectory getContentDirectory() {
		// If the service under this id is not a ContentDirectory, the cast throws
		// ClassCastException. A null result passes the cast and then fails when the caller
		// dereferences it.
		return (ContentDirectory) mediaServer.getServiceControl(ServiceType.ContentDirectory.getId());
	}

	@Override
	public boolean addShareDirectory(String path) {
		return getContentDirectory().addShareDirectory(path);
	}

	@Override
	public boolean addShareDirectory(File path) {
		return getContentDirectory().addShareDirectory(path);
	}

	@Override
	public void announce() {
		mediaServer.announce();
	}

	@Override
	public void attchContext(DLNAContext dlnaContext) {
		super.attchContext(dlnaContext);
		// Only the server's context is replaced; nothing else is rebuilt on attach.
		mediaServer.setDLNAContext(dlnaContext);
	}

	@Override
	public void byebye() {
		mediaServer.byebye();
	}

	@Override
	public boolean deleteShareDirectory(String path) {
		return getContentDirectory().deleteShareDirectory(path);
	}

	@Override
	public boolean isRunning() {
		return mediaServer.isRunning();
	}

	@Override
	public DirectoryList queryShareDirectory() {
		return getContentDirectory().queryShareDirectory();
	}

	@Override
	public synchronized boolean restart() {
		// The result of stop is ignored, so start runs even if the server was already stopped.
		mediaServer.stop();

		boolean isSuccess = mediaServer.start();
		if (isSuccess) {
			mediaServer.addRequestInterceptor(new MultiPartRequestInterceptor());
		}
		return isSuccess;
	}

	@Override
	public void setContentDirectoryPolicy(ContentDirectoryPolicy contentDirectoryPolicy) {
		// Enum constants are compared by identity. Passing the current policy again skips the
		// call, so the directory policy is not re-applied.
		if (mCurrentPolicy != contentDirectoryPolicy) {
			mCurrentPolicy = contentDirectoryPolicy;
			ContentDirectory contentDirectory = getContentDirectory();
			if (contentDirectoryPolicy == ContentDirectoryPolicy.CustomDirectory) {
				contentDirectory.applyCustomDirectoryPolicy();
			} else if (contentDirectoryPolicy == ContentDirectoryPolicy.MediaStore) {
				contentDirectory.applyMediaStorePolicy();
			} else {
				contentDirectory.clearContentSharePolicy();
			}
		}
	}

	@Override
	public void setDeviceConfiguration(LocalDeviceConfiguration deviceConfiguration) {
		mediaServer.setDeviceConfiguration(deviceConfiguration);
	}

	@Override
	public void setHandlerResolver(HttpRequestHandlerResolver resolver) {
		mediaServer.setHandlerResolver(resolver);
	}

	@Override
	public void setServiceControlResolver(IServiceControlResolver controlResolver) {
		mediaServer.setServiceControlResolver(controlResolver);
	}

	@Override
	public synchronized boolean start() {
		// A running server returns true at once, so repeated start calls do not stack
		// interceptors.
		if (!isRunning()) {
			boolean isSuccess = mediaServer.start();
			if (isSuccess) {
				mediaServer.addRequestInterceptor(new MultiPartRequestInterceptor());
			}
			return isSuccess;
		} else {
			return true;
		}
	}

	@Override
	public synchronized boolean stop() {
		// Stopping a server that is not running counts as success.
		if (isRunning()) {
			return mediaServer.stop();
		}
		return true;
	}

}
