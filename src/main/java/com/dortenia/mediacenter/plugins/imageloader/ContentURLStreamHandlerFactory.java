/*
 * Maps the content, file and android.resource URL schemes to new handlers that share the resolver
 * given at construction; any other scheme gets null, leaving it to the platform's default handler.
 */
package com.dortenia.mediacenter.plugins.imageloader;

import android.content.ContentResolver;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * @ClassName: ContentURLStreamHandlerFactory
 */
public class ContentURLStreamHandlerFactory implements URLStreamHandlerFactory {

    //content resolver
    private final ContentResolver mResolver;

    /**
     * Constructor
     *
     * @param resolver the resolver;
     */
    public ContentURLStreamHandlerFactory(final ContentResolver resolver) {
        // A null resolver fails at construction, not later inside a handler.
        if (resolver == null) {
            throw new NullPointerException();
        }
        mResolver = resolver;
    }

    @Override
    public URLStreamHandler createURLStreamHandler(final String protocol) {
        if ("content".equals(protocol) || "file".equals(protocol) || "android.resource".equals(protocol)) {
            return new ContentURLStreamHandler(mResolver);
        }
        return null;
    }
}
