/*
 * Adds two headers to a response once its handler has run, through the adapter's afterHandle hook:
 * Date, set to the current time in RFC 1123 form, and Server, set to the HTTP server's name.
 */
package com.dortenia.mediacenter.core.dlna.handler.interceptor;

import com.dortenia.mediacenter.core.http.HTTPRequest;
import com.dortenia.mediacenter.core.http.HTTPResponse;
import com.dortenia.mediacenter.core.http.HTTPServer;
import com.dortenia.mediacenter.core.http.HandlerInterceptorAdapter;
import com.dortenia.mediacenter.core.util.DateUtils;

import java.util.Date;

import org.apache.http.protocol.HttpContext;

/**
 * HTTP Response Extra Info Handler. 响应首部中携带“Date”和“Server”
 */
public class ResponseExtraInfoInterceptor extends HandlerInterceptorAdapter
{

    /**
     * Runs after the handler, so these values replace any Date or Server header the handler set.
     */
    @Override
    public void afterHandle(HTTPRequest req, HTTPResponse resp, HttpContext cxt) throws Exception
    {
        // Date
        resp.setHeader("Date", DateUtils.formatRFC1123(new Date()));

        // Server
        resp.setHeader("Server", HTTPServer.getName());
    }

}
