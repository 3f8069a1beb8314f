/* Stand-in for the maker's utility SDK NativeLibraryLoader (com.bytedance.article.common.utility.nativelib). */
package com.bytedance.article.common.utility.nativelib;

import android.content.Context;

/**
 * Stand-in for the maker's utility SDK NativeLibraryLoader: loads a native library by name with
 * System.loadLibrary (the SDK also unpacked it from the APK when the installer had not).
 */
public class NativeLibraryLoader {
    public static void loadLibrary(Context context, String libraryName) {
        System.loadLibrary(libraryName);
    }
}
