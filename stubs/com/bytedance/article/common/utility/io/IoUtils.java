/* Stand-in for the maker's utility SDK IoUtils (com.bytedance.article.common.utility.io). */
package com.bytedance.article.common.utility.io;

import java.io.Closeable;

public class IoUtils {
    public static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
