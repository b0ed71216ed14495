/*
 * Accepts POST requests to service control and returns true without reading the request or setting
 * any response content.
 */
package com.dortenia.mediacenter.core.dlna.handler;

import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HttpPostRequestHandler;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.protocol.HttpContext;

public class ServiceControlRequestHandler extends HttpPostRequestHandler
{

	@Override
	protected boolean doHandle(HTTPRequest httpRequest,
			HTTPResponse httpResponse, HttpContext httpContext)
			throws HttpException, IOException
	{
		return true;
	}

}
