/* Stand-in for the maker's utility SDK CollectionUtils. */
package com.bytedance.common.utility;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
