/*
 * Prepares the OpenGL filter code. It initialises the filter resource manager with the resource
 * cache, installs an image loader backed by ImageCache and BitmapFactory, and initialises body tab
 * storage.
 */
package com.lemon.faceu.core.bootstrap.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lemon.faceu.common.cache.CacheFactory;
import com.lemon.faceu.filter.bodytab.BodyTabStorage;
import com.lemon.faceu.openglfilter.core.FilterBitmapLoader;
import com.lemon.faceu.openglfilter.core.FilterResManager;
import com.lemon.faceu.sdk.cache.ImageLoader;
import com.lemon.faceu.sdk.cache.DiskCache;
import com.lm.components.imagecache.ImageCache;

import org.jetbrains.annotations.NotNull;

public class OpenGlFilterModule extends ModuleBase {
    @Override
    protected void onInit(final Context context) {
        FilterResManager.init(context, CacheFactory.getResCache());
        FilterBitmapLoader.setLoader(new ImageLoader() {
            @Override
            public void load(final String url, final ImageLoadCallback callback) {
                ImageCache.INSTANCE.loadString(context, url, new ImageCache.ImageLoadListener() {
                    @Override
                    public void onLoaded(@NotNull String md5, @NotNull Bitmap bitmap) {
                        // Both outcomes reach onLoaded. A failure arrives with a null bitmap, so
                        // callers must check for null rather than wait for a separate error call.
                        callback.onLoaded(url, bitmap);
                    }

                    @Override
                    public void onFailed() {
                        callback.onLoaded(url, null);
                    }
                });
            }

            @Override
            public void loadCached(String str, ImageLoadCallback callback) {

            }

            @Override
            public Bitmap decodeFromCache(DiskCache diskCache, String s) {
                // The disk cache argument is not used. The bitmap comes from ImageCache by key, in
                // a synchronous call on the calling thread.
                return ImageCache.INSTANCE.getBitmapSync(context, s);
            }

            @Override
            public void loadFromBytes(String url, byte[] data, int offset, int length, ImageLoadCallback callback) {
                Bitmap bitmap = null;
                // Decoding runs only if offset plus length fits in the array. For example, a
                // 100-byte array with offset 40 decodes at length 60, but length 61 leaves the
                // bitmap null. The callback is called in both cases.
                if (data.length >= offset + length) {
                    bitmap = BitmapFactory.decodeByteArray(data, offset, length);
                }
                callback.onLoaded(url, bitmap);
            }
        });

        BodyTabStorage.init(context);
    }
}
