/*
 * Contract for a keyed byte cache: streams are opened for reading or writing by key, entries are
 * deleted by key, and the whole cache can be flushed to a stream.
 */
package com.lemon.faceu.sdk.cache;

import com.lemon.faceu.sdk.utils.LoadSpec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface DiskCache {
    InputStream openStream(String key, LoadSpec.Options options);
    void flushTo(OutputStream os, boolean deflate) throws IOException;
    OutputStream openOutputStream(String key) throws IOException;
    void delete(String key);
}
