package com.dortenia.mediacenter.plugins.imageloader;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * A connection to a content:, file: or android.resource: URL, read through a ContentResolver.
 */
class ContentURLConnection extends URLConnection {

    private final ContentResolver mResolver;

    private final Uri mUri;

    private InputStream mInputStream;

    public ContentURLConnection(ContentResolver resolver, URL url) {
        super(url);
        mResolver = resolver;
        mUri = Uri.parse(url.toString());
    }

    /**
     * Opens the stream; a missing resource throws FileNotFoundException.
     */
    @Override
    public void connect() throws IOException {
        if (!connected) {
            mInputStream = mResolver.openInputStream(mUri);
            if (mInputStream == null) {
                throw new FileNotFoundException(mUri.toString());
            }
            connected = true;
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        connect();
        return mInputStream;
    }

    @Override
    public String getContentType() {
        return mResolver.getType(mUri);
    }
}
