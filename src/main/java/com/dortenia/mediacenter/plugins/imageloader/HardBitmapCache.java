/*
 * Holds bitmaps in memory by string key in a HardLinkedHashMap sized by a byte budget, wrapped so
 * each single map call runs under one lock. Removing or clearing recycles the bitmaps, so a bitmap
 * must not be drawn after it leaves the cache through these calls.
 */
package com.dortenia.mediacenter.plugins.imageloader;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.Map;

public class HardBitmapCache implements IImageCache<String> {

    //Cache key and value pair get from memory hard linked map.
    private final Map<String, Bitmap> mHardBitmaps;

    /**
     * Constructor.
     */
    public HardBitmapCache(long byteSize) {
        mHardBitmaps = Collections.synchronizedMap(new HardLinkedHashMap<String, Bitmap>(byteSize));
    }

    @Override
    public void clear() {
        // Iterating the synchronized map's values needs its lock held, or a concurrent put could
        // break the loop.
        synchronized (mHardBitmaps) {
            for (Bitmap bitmap : mHardBitmaps.values()) {
                if (bitmap != null) {
                    bitmap.recycle();
                    Log.d("BitmapCache", "Clear bitmap native memory");
                }
            }

            mHardBitmaps.clear();
        }
    }

    @Override
    public Bitmap getBitmap(String key) {
        return mHardBitmaps.get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap value) {
        mHardBitmaps.put(key, value);
    }

    @Override
    public void remove(String key) {
        Bitmap bitmap = mHardBitmaps.remove(key);
        if (bitmap != null) {
            bitmap.recycle();
            Log.d("BitmapCache", "Recycle bitmap native memory");
        }
    }
}
