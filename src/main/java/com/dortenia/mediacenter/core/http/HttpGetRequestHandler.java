package com.dortenia.mediacenter.core.http;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.protocol.HttpContext;

/**
 * The Class HttpGetRequestHandler.
 */
public abstract class HttpGetRequestHandler extends AbstractHttpRequestHandler {

    /**
     * Just support the Method is "GET" or "HEAD" for the HTTPRequest.
     *
     * @param request HTTPRequest
     * @throws MethodNotSupportedException the method not supported exception
     */
    @Override
    protected void validateMethod(HTTPRequest request) throws MethodNotSupportedException {
        // HEAD is accepted alongside GET. Any other method, such as POST or PUT, raises
        // MethodNotSupportedException carrying the method name, and doHandle implementations can
        // assume only these two methods.
        if (request.isGetRequest() || request.isHeadRequest()) {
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
