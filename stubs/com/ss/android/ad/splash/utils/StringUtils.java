/* Stand-in for the splash ad SDK (com.ss.android.ad.splash): string helper */
package com.ss.android.ad.splash.utils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
