/*
 * Adapts a size-bounded LRU disk cache to the DiskCache interface, storing one value per key at
 * index 0. Writes happen in two phases. openOutputStream obtains an editor and records it under
 * the returned stream. flushTo later looks the editor up by that same stream object to close the
 * stream and commit or abort, so every write must end with flushTo on the exact stream that was
 * handed out.
 */
package com.lemon.faceu.common.cache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.lemon.faceu.sdk.cache.DiskCache;
import com.lemon.faceu.sdk.utils.LoadSpec;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class FuDiskCache implements DiskCache {
    public FuDiskCache(String cacheDir, int maxSize, String cacheName) throws IOException {
        // App version 1 and one value per entry; maxSize caps the total bytes, beyond which the
        // least recently used entries are evicted.
        this.diskLruCache = DiskLruCache.open(new File(cacheDir), 1, 1, maxSize);
        this.cacheDir = cacheDir;
        this.mMaxSize = maxSize;
        this.cacheName = cacheName;
        this.pendingEditors = new HashMap();
    }

    String cacheDir;
    String cacheName;
    int mMaxSize;
    DiskLruCache diskLruCache;
    Map<OutputStream, DiskLruCache.Editor> pendingEditors;

    @Override
    public InputStream openStream(String key, LoadSpec.Options option) {
        InputStream res = null;

        DiskLruCache.Snapshot snapshot = null;
        try {
            // get returns null for a missing key, and any failure is logged and treated as a miss,
            // so the method then returns null.
            snapshot = this.diskLruCache.get(key);
        } catch (Exception e) {
            Logger2.e("FuDiskLruCache", "exception on get key: " + key, e);
        }

        if (option != null && snapshot != null) {
            // On a hit only, the stored byte length of value 0 is reported back through the
            // options object.
            option.value = snapshot.getLength(0);
        }

        if (snapshot != null) {
            res = snapshot.getInputStream(0);
        }

        return res;
    }

    @Override
    public OutputStream openOutputStream(String key) throws IOException {
        DiskLruCache.Editor pendEditor = null;
        try {
            // edit returns null while the same key is already being edited, and then no stream is
            // handed out.
            pendEditor = this.diskLruCache.edit(key);
        } catch (Exception e) {
            Logger2.e("FuDiskLruCache", "exception on edit key: " + key, e);
        }

        if (pendEditor == null) {
            return null;
        }

        OutputStream res = null;
        res = pendEditor.newOutputStream(0);

        // 记录输出流对应的 editor，供 flushTo 提交或放弃
        this.pendingEditors.put(res, pendEditor);

        return res;
    }

    @Override
    public void flushTo(OutputStream outputStream, boolean completed) throws IOException {
        if (outputStream == null) {
            return;
        }
        DiskLruCache.Editor pendingEditor = this.pendingEditors.get(outputStream);
        if (pendingEditor == null) {
            return;
        }

        // Only a FileOutputStream gets an explicit flush. The stream is closed before commit so
        // the written bytes are on disk when the entry is published.
        if (outputStream instanceof FileOutputStream) {
            outputStream.flush();
        }
        IOUtils.safeClose(outputStream);
        this.pendingEditors.remove(outputStream);

        try {
            if (completed) {
                pendingEditor.commit();

            } else {
                // abortUnlessCommitted discards the partial write. An IllegalStateException from
                // either call is logged at info level and not rethrown.
                pendingEditor.abortUnlessCommitted();
            }
        } catch (IllegalStateException e) {
            Logger2.i("FuDiskLruCache", "completeOutput error:" + e.toString());
        }
    }

    @Override
    public void delete(String key) {
        try {
            this.diskLruCache.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.e("FuDiskLruCache", "delete cache failed:%s", e.getMessage());
        }
    }


    public long getSize() {
        return diskLruCache.size();
    }

    /**
     * Deletes every entry along with the directory contents, then reopens an empty cache on the
     * same directory and limit; an IOException from either step is only logged.
     */
    public void tryClearCache() {
        if (null != diskLruCache) {
            try {
                diskLruCache.delete();
                diskLruCache = DiskLruCache.open(new File(cacheDir), 1, 1, mMaxSize);
                Logger2.i("FuDiskLruCache", "delete cache success");
            } catch (IOException e) {
               Logger2.e("FuDiskLruCache", "delete cache failed:" + e);
            }
        }
    }
}
