/*
 * Two string helpers: Base64 encoding of a string's UTF-8 bytes, and a split of a URL's query into
 * a map from names to values.
 */
package com.lm.components.networks.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Desp: Base64 编码与 URL 参数解析工具
 */
public class UrlUtils2 {

    public static String encodeBase64(String value) {
        // NO_WRAP keeps the output on a single line with no trailing newline.
        return encodeBase64(value, Base64.NO_WRAP);
    }

    public static String encodeBase64(String value, int flags) {
        // Null or empty input is returned unchanged instead of encoded.
        if (!TextUtils.isEmpty(value)) {
            byte[] bytes;
            try {
                bytes = value.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                bytes = value.getBytes();
                Log.e("Utils", String.format("getBytes fail, throw : %s", e.getMessage()));
            }
            value = Base64.encodeToString(bytes, flags);
        }
        return value;
    }

    public static Map<String, String> parseQuery(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        // Only the text after the last question mark is parsed; with no question mark the whole
        // string is used, so "a=1&b" gives a to 1 and b to empty.
        String[] first = url.split("[?]");
        if (first.length > 0) {
            String query = first[first.length - 1];
            String[] entries = query.split("[&]");
            for (String entry : entries) {
                // Text after a second equals sign is dropped, so x=1=2 stores 1. A repeated name
                // overwrites the earlier value, and empty pieces from && are skipped.
                String[] values = entry.split("[=]");
                if (values.length > 1) {
                    params.put(values[0], values[1]);
                } else {
                    if (values.length > 0 && !values[0].equals("")) {
                        params.put(values[0], "");
                    }
                }
            }
        }
        return params;
    }
}
