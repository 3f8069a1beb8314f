package com.lm.components.utils;

import java.io.Closeable;

public final class IOUtils {

    private IOUtils() {
    }

    /** Closes without throwing; null is ignored. */
    public static void safeClose(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
