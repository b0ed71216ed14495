package com.dortenia.mediacenter.plugins.imageloader;

import android.graphics.Bitmap;

/**
 * A cache of decoded bitmaps by key.
 */
public interface IImageCache<K> {

    void clear();

    /**
     * The cached bitmap, or null when none is kept for this key.
     */
    Bitmap getBitmap(K key);

    void putBitmap(K key, Bitmap value);

    void remove(K key);
}
