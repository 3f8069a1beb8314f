/*
 * Asynchronous bitmap loading from a source string, a byte range or a cache key, reporting the
 * source and the bitmap to a callback; decodeFromCache decodes directly from a given DiskCache.
 */
package com.lemon.faceu.sdk.cache;

import android.graphics.Bitmap;

public interface ImageLoader {
    interface ImageLoadCallback {
        void onLoaded(String source, Bitmap bmp);
    }

    void load(String src, ImageLoadCallback callback);
    void loadFromBytes(String src, byte[] data, int offset, int len, ImageLoadCallback callback);
    Bitmap decodeFromCache(DiskCache cache, String key);
    void loadCached(String key, ImageLoadCallback callback);
}
