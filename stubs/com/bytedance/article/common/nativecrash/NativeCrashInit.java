/* Stand-in for the native-crash SDK's NativeCrashInit (com.bytedance.article.common.nativecrash;
 * a JNI signal handler, not served): makes the folder of its crash logs; no native handler is
 * installed on this host. */
package com.bytedance.article.common.nativecrash;

import android.content.Context;

import java.io.File;

public final class NativeCrashInit {

    private NativeCrashInit() {
    }

    public static void init(Context context, String dirName, String filePrefix, String processName) {
        new File(context.getFilesDir(), dirName).mkdirs();
    }
}
