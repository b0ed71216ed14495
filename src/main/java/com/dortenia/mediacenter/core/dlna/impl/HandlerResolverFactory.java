package com.dortenia.mediacenter.core.dlna.impl;

import com.dortenia.mediacenter.core.dlna.handler.DownloadRequestHandler;
import com.dortenia.mediacenter.core.dlna.handler.LocalResourceRequestHandler;
import com.dortenia.mediacenter.core.http.HttpRequestHandlerCustomRegistry;
import com.dortenia.mediacenter.core.http.HttpRequestHandlerResolver;

/**
 * Builds the HTTP routes of the local devices and of the control point.
 */
public class HandlerResolverFactory
{
    /**
     * The routes of a renderer or server: descriptions, icons, presentation, resources and
     * uploads (HttpRequestHandlerRegister).
     */
    public static HttpRequestHandlerResolver createDeviceResolver()
    {
        return new HttpRequestHandlerRegister().register();
    }

    /**
     * The routes of the control point: GET/HEAD /localresource/<id> serves a local file sent to a
     * renderer, POST /postdownload/<name> takes a file pushed to this device.
     */
    public static HttpRequestHandlerResolver createControlPointResolver()
    {
        HttpRequestHandlerCustomRegistry reg = new HttpRequestHandlerCustomRegistry();
        reg.register(".*/localresource/.+", new LocalResourceRequestHandler());
        reg.register(".*/postdownload/.+", new DownloadRequestHandler());
        return reg;
    }
}
