/*
 * Builds the table that routes incoming HTTP request paths to DLNA handlers, pairing a regular
 * expression with a handler instance for each kind of request (presentation, descriptions,
 * control, resources, icons and uploads). Only the upload handler gets an interceptor. The filled
 * registry is returned as a resolver.
 */
package com.dortenia.mediacenter.core.dlna.impl;

import com.dortenia.mediacenter.core.dlna.IHandlerRegister;
import com.dortenia.mediacenter.core.dlna.handler.DeviceDescriptionRequestHandler;
import com.dortenia.mediacenter.core.dlna.handler.DeviceIconRequestHandler;
import com.dortenia.mediacenter.core.dlna.handler.DevicePresentationRequestHandler;
import com.dortenia.mediacenter.core.dlna.handler.ResourceRequestHandler;
import com.dortenia.mediacenter.core.dlna.handler.ServiceControlRequestHandler;
import com.dortenia.mediacenter.core.dlna.handler.ServiceDescriptionRequestHandler;
import com.dortenia.mediacenter.core.dlna.handler.UploadRequestHandler;
import com.dortenia.mediacenter.core.dlna.handler.interceptor.UploadRequestHandlerInterceptor;
import com.dortenia.mediacenter.core.http.AbstractHttpRequestHandler;
import com.dortenia.mediacenter.core.http.HttpRequestHandlerCustomRegistry;
import com.dortenia.mediacenter.core.http.HttpRequestHandlerResolver;

public class HttpRequestHandlerRegister implements IHandlerRegister
{

	@Override
	public HttpRequestHandlerResolver register()
	{
		HttpRequestHandlerCustomRegistry reg = new HttpRequestHandlerCustomRegistry();

		// register
		reg.register(".*/presentation", new DevicePresentationRequestHandler());
		// ".+" needs at least one character after the slash, so the pattern itself does not match
		// a path ending in "/deviceDescription/".
		reg.register(".*/deviceDescription/.+", new DeviceDescriptionRequestHandler());
		reg.register(".*/serviceDescription/.+", new ServiceDescriptionRequestHandler());
		reg.register(".*/serviceControl/.+", new ServiceControlRequestHandler());
		// This pattern has no slash after "resource", so "/resource/1.mp3" matches it and so does
		// "/resourceX", but a bare "/resource" does not.
		reg.register(".*/resource.+", new ResourceRequestHandler());
		reg.register(".*/icon/.+", new DeviceIconRequestHandler());

		// upload requests are checked by the interceptor first
		AbstractHttpRequestHandler uploadHandler = new UploadRequestHandler();
		// The interceptor is attached to this one handler only; the others are registered without
		// one.
		uploadHandler.setInterceptor(new UploadRequestHandlerInterceptor());

		reg.register(".*/importContent.+", uploadHandler);

		// Returned through the resolver type, so callers see only the lookup side of the registry.
		return reg;
	}

}
