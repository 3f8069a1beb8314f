package com.lemon.faceu.common.room.util;

/**
 * Null-safe reads of nullable Room columns: a null column reads as false, "" or 0.
 */
public class DBUtil {
    public static boolean safeValue(Boolean value) {
        return value != null && value;
    }

    public static String safeValue(String value) {
        return value == null ? "" : value;
    }

    public static long nonNullLong(Long value) {
        return value == null ? 0L : value;
    }
}
