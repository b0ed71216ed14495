package com.dortenia.mediacenter.core.http;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.protocol.HttpContext;

/**
 * The Class HttpPostRequestHandler is special http request handler for "POST"
 * request.
 */
public abstract class HttpPostRequestHandler extends AbstractHttpRequestHandler {

    /**
     * Just support the Method is "POST" for the HTTPRequest.
     *
     * @param request HTTPRequest
     * @throws MethodNotSupportedException the method not supported exception
     */
    @Override
    protected void validateMethod(HTTPRequest request) throws MethodNotSupportedException {
        // Only POST passes. GET and HEAD are rejected here, unlike in HttpGetRequestHandler, and
        // the MethodNotSupportedException names the rejected method, so doHandle implementations
        // only ever see POST.
        if (request.isPostRequest()) {
            return;
        }
        throw new MethodNotSupportedException("HttpRequest Method " + request.getMethod() + "is not support!");
    }

    /**
     * Do handle.
     *
     * @param request  HTTPRequest
     * @param response HTTPResponse
     * @param context  the context
     * @return true, if successful
     * @throws HttpException the http exception
     * @throws IOException   Signals that an I/O exception has occurred.
     */
    @Override
    protected abstract boolean doHandle(HTTPRequest request, HTTPResponse response, HttpContext context) throws HttpException, IOException;

}
