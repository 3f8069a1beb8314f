/*
 * Null-safe defaults for values read from Room, plus reorder, which rebuilds a list in the order
 * of a key list using a caller-supplied key extractor.
 */
package com.lemon.faceu.common.room.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListUtils {

    /**
     * Maps a list item to the key that reorder matches against newOrder.
     */
    public interface KeyExtractor<KeyType, ListType> {
        KeyType getKey(ListType listItem);
    }

    // Rearranges the list in place so that its items follow the order of the given keys.
    public static <ListType, KeyType> List<ListType> reorder(
            List<ListType> listToReorder, List<KeyType> newOrder, KeyExtractor<KeyType, ListType> keyExtractor) {
        // Any null argument or a size mismatch leaves the list untouched and returns it as it is.
        boolean canReorder = listToReorder != null && newOrder != null && listToReorder.size() == newOrder.size() && keyExtractor != null;

        if (canReorder) {
            HashMap<KeyType, ListType> map = new HashMap<>(listToReorder.size());
            for (ListType listItem : listToReorder) {
                // Items that share a key overwrite one another in the map, so only the last of
                // them survives.
                map.put(keyExtractor.getKey(listItem), listItem);
            }
            listToReorder.clear();
            for (KeyType key : newOrder) {
                // For items A(key 1) and B(key 2) with newOrder [2, 1], the list becomes [B, A]; a
                // key with no matching item adds null.
                listToReorder.add(map.get(key));
            }
        }

        return listToReorder;
    }

    /**
     * Returns a new empty list for null, otherwise the same list instance.
     */
    public static <T> List<T> listOrEmpty(List<T> list) {
        return list == null ? new ArrayList<T>(0) : list;
    }

    public static Long nonNullLong(Long value) {
        return value == null ? Long.valueOf(0L) : value;
    }

    public static Integer nonNullInteger(Integer value) {
        return value == null ? Integer.valueOf(0) : value;
    }

    public static <T> List<T> nonNullList(List<T> list) {
        return list == null ? new ArrayList<T>(0) : list;
    }

    public static Boolean nonNullBoolean(Boolean value) {
        return value == null ? Boolean.valueOf(false) : value;
    }

    public static String nonNullString(String value) {
        return value == null ? "" : value;
    }
}
