/*
 * Null-or-empty checks for text and collections. The null test runs first, so a null argument
 * returns true instead of throwing.
 */
package com.ss.android.mediaselector.util;

import java.util.Collection;

public class EmptyCheckUtils {

    public static boolean isEmptyText(CharSequence text) {
        return isNull(text) || text.length() == 0;
    }

    public static boolean isEmptyCollection(Collection<?> collection) {
        return isNull(collection) || collection.isEmpty();
    }

    public static boolean isNull(Object obj) {
        return obj == null;
    }
}
