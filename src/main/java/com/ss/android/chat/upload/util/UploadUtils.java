package com.ss.android.chat.upload.util;

import java.util.Collection;

/**
 * Empty checks used by the upload and message code.
 */
public class UploadUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }
}
