package com.lemon.faceu.common.media;

import android.media.MediaFormat;

/**
 * Reads a MediaFormat value, giving the default when the format lacks the key.
 */
public class MediaFormatUtils {

    public static int getInt(MediaFormat format, String key, int defaultValue) {
        return format.containsKey(key) ? format.getInteger(key) : defaultValue;
    }

    public static long getLong(MediaFormat format, String key, long defaultValue) {
        return format.containsKey(key) ? format.getLong(key) : defaultValue;
    }
}
