package com.dortenia.mediacenter.core.http;

import org.apache.http.protocol.HttpContext;

/**
 * The Interface HttpRequestHandler is used for handling HTTPRequest of a
 * certain type.
 * <p>
 * 1. Implementations of this interface must be thread-safe. Access to shared
 * data must be synchronized as methods of this interface may be executed from
 * multiple threads.
 * <p>
 * 2. Be sure to send a response under all circumstances. If for some reason a
 * proper response cannot be generated return an error response with an
 * appropriate error code.
 *
 * @see HTTPRequest
 * @see HTTPResponse
 * @see HttpContext
 */
public interface HttpRequestHandler {

    /**
     * Handles HTTP request.
     *
     * @param request  HTTP request
     * @param response HTTP response
     * @param context  HTTP context
     * @return true, if successful
     * @throws Exception the exception
     */
    boolean handle(HTTPRequest request, HTTPResponse response, HttpContext context) throws Exception;
}
