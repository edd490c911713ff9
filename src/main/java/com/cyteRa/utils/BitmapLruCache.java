package com.cyteRa.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by file path, keeping the most recently used ones up to an eighth of the memory the VM
 * may use (sizes counted in KB).
 */
public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return Math.max(1, bitmap.getByteCount() / 1024);
    }

    public Bitmap getBitmap(String path) {
        return get(path);
    }

    public void putBitmap(String path, Bitmap bitmap) {
        put(path, bitmap);
    }
}
