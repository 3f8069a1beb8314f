/*
 * Lazily builds three shared disk caches for the process and offers null-tolerant helpers to read,
 * probe and write entries through any DiskCache. Each getter uses double-checked locking on the
 * class with a volatile field, so a cache is created at most once on success. A failed
 * construction is logged and returns null, and the next call tries again. saveStream drives the
 * write protocol of these caches: openOutputStream, copy, then flushTo with a flag that decides
 * commit or discard.
 */
package com.lemon.faceu.common.cache;

import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.sdk.cache.DiskCache;
import com.lemon.faceu.sdk.utils.LoadSpec;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheFactory {
    private static final String TAG = "CacheFactory";

    private static volatile DiskCache oneOffCache;
    private static volatile DiskCache commonCache;
    private static volatile DiskCache resCache;

    public static String oneOffCacheDir = "one_off";
    public static String commonCacheDir = "common";
    public static String resourceCacheDir = "resource";
    public static String downloadCacheDir = "download";

    public static DiskCache getOneOffCache() {
        if (oneOffCache != null) {
            return oneOffCache;
        }

        synchronized (CacheFactory.class) {
            if (oneOffCache == null) {
                try {
                    // The limit passed to the LRU cache is in bytes: 104857600 is 100 MiB, while
                    // the common cache below gets 52428800, or 50 MiB.
                    oneOffCache = new FuDiskCache(Constants.oneoffLimitDir, 104857600, oneOffCacheDir);
                } catch (IOException e) {
                    Logger2.e(TAG, "create oneOffCache cahce failed!", e);
                }
            }
        }
        return oneOffCache;
    }

    public static DiskCache getCommonCache() {
        if (commonCache != null) {
            return commonCache;
        }

        synchronized (CacheFactory.class) {
            if (commonCache == null) {
                try {
                    commonCache = new FuDiskCache(Constants.commonLimitDir, 52428800, commonCacheDir);
                } catch (IOException e) {
                    Logger2.e(TAG, "create CommonCache cahce failed!", e);
                }
            }
        }
        return commonCache;
    }

    public static DiskCache getResCache() {
        if (resCache != null) {
            return resCache;
        }
        synchronized (CacheFactory.class) {
            if (resCache == null) {
                try {
                    resCache = new UnlimitDiskCache(Constants.resUnlimitDir, resourceCacheDir);
                } catch (IOException e) {
                    Logger2.e(TAG, "create ResCache cahce failed!", e);
                }
            }
        }

        return resCache;
    }

    public static InputStream openStream(DiskCache cache, String key, LoadSpec.Options options) {
        if (cache == null) {
            return null;
        }

        return cache.openStream(key, options);
    }

    public static boolean isCached(DiskCache cache, String key) {
        // Null options skip the length report. The stream is opened only to test presence and is
        // closed at once, so the result is true exactly when openStream yields a stream.
        InputStream inputStream = openStream(cache, key, null);
        boolean res = inputStream != null;
        IOUtils.safeClose(inputStream);
        return res;
    }

    public static void copyStream(InputStream inputStream, OutputStream cacheOutputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int readTotal = 0;

        int read;
        // read returns -1 at end of stream, which ends the loop. Example: a 2500-byte source
        // writes 1024, 1024 and 452 bytes, then logs writeTotal: 2500.
        while ((read = inputStream.read(buffer)) > 0) {
            cacheOutputStream.write(buffer, 0, read);
            readTotal += read;
        }
        Logger2.v(TAG, "writeTotal: " + readTotal);
    }

    public static boolean saveStream(InputStream inputStream, DiskCache cache, String key, boolean isSafeClose) {
        boolean isSucc = false;
        // Nothing is written when there is no input or the cache failed to build, and the input
        // stream is left open here even if isSafeClose is set.
        if (inputStream == null || cache == null) {
            return isSucc;
        }

        boolean copied = false;
        OutputStream cacheOutputStream = null;
        try {
            // FuDiskCache can return a null stream when no editor is free; the first write then
            // throws, the catch logs it, and copied stays false.
            cacheOutputStream = cache.openOutputStream(key);
            CacheFactory.copyStream(inputStream, cacheOutputStream);
            copied = true;
        } catch (Exception e) {
            Logger2.e(TAG, "copy stream to cache failed!", e);
        } finally {
            try {
                // Running flushTo in finally releases the pending editor or temp file whether or
                // not the copy worked, and copied picks commit or discard. An IOException here
                // leaves isSucc false.
                cache.flushTo(cacheOutputStream, copied);
                // only a committed copy counts as saved
                isSucc = copied;
            } catch (IOException ex) {
                Logger2.e(TAG, "completeOutput failed!", ex);
            }

            // The caller's stream is closed only when asked; otherwise the caller keeps ownership
            // of it.
            if (isSafeClose) {
                IOUtils.safeClose(inputStream);
            }
        }

        return isSucc;
    }
}
