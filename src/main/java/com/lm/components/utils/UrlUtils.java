package com.lm.components.utils;

import android.net.Uri;

public class UrlUtils {
    /** Whether url is an http or https address. */
    public static boolean isHttpUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
