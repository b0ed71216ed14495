package com.dortenia.mediacenter.core.http;

/**
 * Finds the handler for a request URI.
 */
public interface HttpRequestHandlerResolver {

	/**
	 * @param requestURI the request target, e.g. "/resource?id=1"
	 * @return the handler, or null when none matches
	 */
	HttpRequestHandler lookup(String requestURI);
}
