package com.dortenia.mediacenter.core.http;

/**
 * Sees each request an HTTPServer has read before its listeners, and may change it.
 */
public interface IHTTPRequestInterceptor {

	/**
	 * @param httpReq the request just read
	 * @return true to hand the request on to the next interceptor and the listeners; false when
	 *         the interceptor has answered the request itself
	 */
	boolean intercept(HTTPRequest httpReq);
}
