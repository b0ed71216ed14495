package com.dortenia.mediacenter.plugins.imageloader;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map in access order that keeps its values by hard reference up to a size in bytes. A bitmap
 * counts its byte count, any other value one byte. When a put goes over the size, the least recently
 * used entries are dropped (not recycled: a caller may still draw them) until it fits again; the
 * newest entry always stays.
 */
public class HardLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    private final long mByteSize;

    private long mSize;

    public HardLinkedHashMap(long byteSize) {
        super(16, 0.75f, true);
        mByteSize = byteSize;
    }

    private static long sizeOf(Object value) {
        return value instanceof Bitmap ? ((Bitmap) value).getByteCount() : 1;
    }

    @Override
    public V put(K key, V value) {
        V old = super.put(key, value);
        if (old != null) {
            mSize -= sizeOf(old);
        }
        mSize += sizeOf(value);
        while (mSize > mByteSize && size() > 1) {
            remove(keySet().iterator().next());
        }
        return old;
    }

    @Override
    public V remove(Object key) {
        boolean had = containsKey(key);
        V old = super.remove(key);
        if (had) {
            mSize -= sizeOf(old);
        }
        return old;
    }

    @Override
    public void clear() {
        super.clear();
        mSize = 0;
    }
}
