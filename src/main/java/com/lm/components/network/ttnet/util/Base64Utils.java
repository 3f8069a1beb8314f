/*
 * Turns text into Base64 of its UTF-8 bytes, by default with NO_WRAP so the output has no line
 * breaks; for example "hi" becomes "aGk=".
 */
package com.lm.components.network.ttnet.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class Base64Utils {
    public static String encodeBase64(String text) {
        return encodeBase64WithFlags(text, Base64.NO_WRAP);
    }

    public static String encodeBase64WithFlags(String text, int flags) {
        byte[] data;

        // Null or empty text is returned unchanged rather than encoded.
        if (!TextUtils.isEmpty(text)) {
            try {
                data = text.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                // default charset
                data = text.getBytes();
                Log.e("StringUtils", String.format("getBytes fail, throw : %s", e.getMessage()));
            }

            return Base64.encodeToString(data, flags);

        } else {
            return text;
        }
    }
}
