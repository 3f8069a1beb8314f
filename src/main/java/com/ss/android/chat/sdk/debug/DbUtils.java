package com.ss.android.chat.sdk.debug;

import java.io.Closeable;

/**
 * Closes cursors, statements and databases without throwing.
 */
public class DbUtils {
    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
