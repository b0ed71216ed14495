package com.dortenia.mediacenter.core.http;

import org.apache.http.protocol.HttpContext;

/**
 * Runs around an AbstractHttpRequestHandler's work on one request.
 */
public interface HandlerInterceptor {

	/**
	 * Called before the handler. Returning false ends the request as handled: the handler and the
	 * later interceptors are skipped.
	 */
	boolean preHandle(HTTPRequest request, HTTPResponse response, HttpContext context)
			throws Exception;

	/**
	 * Called after the handler returned normally, before the response is posted.
	 */
	void afterHandle(HTTPRequest request, HTTPResponse response, HttpContext context)
			throws Exception;
}
