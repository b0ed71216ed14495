package com.dortenia.mediacenter.core.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A custom implementation which maps request handlers to request
 * URIs. The request pattern is always a regex.
 */
public class HttpRequestHandlerCustomRegistry implements HttpRequestHandlerResolver {

    /**
     * Both maps are keyed by the raw pattern string. register and unregister update them together,
     * so each pattern key has a handler.
     */
    private Map<String, HttpRequestHandler> handlers;
    private Map<String, Pattern> patterns;

    /**
     * Constructor.
     */
    public HttpRequestHandlerCustomRegistry() {
        handlers = new HashMap<String, HttpRequestHandler>();
        patterns = new HashMap<String, Pattern>();
    }

    /**
     * Finds matching {@link HttpRequestHandler} for the given request URI.
     * If more than pattern matches the request URI, one is
     * selected arbitrarily.
     *
     * @param requestURI request URI
     * @return HTTP request handler or <code>null</code> if no match
     * has been found.
     */
    @Override
    public HttpRequestHandler lookup(String requestURI) {
        // HashMap iteration order is unspecified, so when patterns overlap, which handler wins is
        // not predictable.
        Iterator<String> it = patterns.keySet().iterator();
        while (it.hasNext()) {
            String pattern = it.next();
            Pattern p = patterns.get(pattern);

            // The URI is matched as given, without any escaping.
            // matches() needs the whole URI to fit, e.g. "/img/.*" matches "/img/a.jpg" but not
            // "/x/img/a.jpg".
            Matcher m = p.matcher(requestURI);
            if (m.matches()) {
                return handlers.get(pattern);
            }
        }
        return null;
    }

    /**
     * Registers the given {@link HttpRequestHandler} as a handler for
     * the URIs matching the pattern.
     *
     * @param pattern The request URI pattern, a regex
     * @param handler the HTTP request handler
     */
    public void register(final String pattern, final HttpRequestHandler handler) {
        if (pattern == null) {
            throw new IllegalArgumentException
                    ("URI request pattern may not be null");
        }
        if (handler == null) {
            throw new IllegalArgumentException
                    ("Request handler may not be null");
        }
        // Registering an existing pattern again replaces its handler.
        handlers.put(pattern, handler);
        // An invalid regex throws PatternSyntaxException here.
        patterns.put(pattern, Pattern.compile(pattern));
    }

    /**
     * Removes registered {@link HttpRequestHandler}
     * for the given request URI pattern.
     *
     * @param pattern request URI pattern
     */
    public void unregister(final String pattern) {
        handlers.remove(pattern);
        patterns.remove(pattern);
    }

}
