package com.ss.android.chat.upload.util;

import java.util.Collection;

/**
 * Value checks used by the chat config and expression sync.
 */
public class CheckUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmptyText(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** a value is valid when it has some non-blank text */
    public static boolean isValid(String value) {
        return value != null && value.trim().length() > 0;
    }
}
