package com.dortenia.mediacenter.core.http;

import org.apache.http.protocol.HttpContext;

/**
 * The Class HandlerInterceptorAdapter is basic implement for the interface
 * HandlerInterceptor.
 */
public abstract class HandlerInterceptorAdapter implements HandlerInterceptor {

    /**
     * Default implementation does nothing and return true.
     *
     * @param request  HTTPRequest
     * @param response HTTPResponse
     * @param context  HttpContext
     * @return Returning true, which results in invoking the handler and possibly
     * further interceptors. Returning false, which results in stopping all
     * further processing.
     * @see HandlerInterceptor#preHandle(HTTPRequest, HTTPResponse,
     * HttpContext)
     */
    @Override
    public boolean preHandle(HTTPRequest request, HTTPResponse response, HttpContext context) throws Exception {
        // Returning true lets the handler and any later interceptors run. Subclasses override only
        // the callbacks they need; afterHandle is likewise a no-op here, so neither callback has
        // to be implemented.
        return true;
    }

    /**
     * Default implementation does nothing.
     *
     * @param request  HTTPRequest
     * @param response HTTPResponse
     * @param context  HttpContext
     * @see HandlerInterceptor#afterHandle(HTTPRequest, HTTPResponse,
     * HttpContext)
     */
    @Override
    public void afterHandle(HTTPRequest request, HTTPResponse response, HttpContext context) throws Exception {
    }

}
