package com.dortenia.mediacenter.core.http;

/**
 * Receives every request an HTTPServer has read; the listener answers it through the request's
 * post or return methods.
 */
public interface HTTPRequestListener {

	void httpRequestRecieved(HTTPRequest httpReq);
}
