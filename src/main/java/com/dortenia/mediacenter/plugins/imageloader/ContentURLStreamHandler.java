/*
 * Opens every URL it is given as a ContentURLConnection bound to one ContentResolver, which is
 * fixed at construction.
 */
package com.dortenia.mediacenter.plugins.imageloader;

import android.content.ContentResolver;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

class ContentURLStreamHandler extends URLStreamHandler {

    private final ContentResolver mResolver;

    public ContentURLStreamHandler(ContentResolver resolver) {
        // A null resolver is rejected at construction rather than when a connection is first
        // opened.
        if (resolver == null) {
            throw new NullPointerException();
        }
        mResolver = resolver;
    }

    @Override
    protected URLConnection openConnection(URL url) {
        return new ContentURLConnection(mResolver, url);
    }

}
