/*
 * Shared helpers: an empty-string check, and Gson parsing of stored entities using one lazily
 * created Gson instance. They also save and read the last request time in the key-value store.
 */
package com.lemon.faceu.core.ablib;

import com.google.gson.Gson;
import com.lemon.faceu.common.database.KVSysConfigStorage;

public class AbLibUtils {

    private static Gson gson;

    // 字符串非空时返回 true
    static boolean isNotEmpty(String str) {
        if (str == null || str.equals("")) {
            return false;
        }
        return true;
    }

    static AbLibEntity fromJson(Class<? extends AbLibEntity> clazz, String text) {
        return getGson().fromJson(text, clazz);
    }

    private static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    static void saveRequestTime() {
        long time = System.currentTimeMillis();
        KVSysConfigStorage.getInstance().setLong("request_ab_lib_time", time);
    }

    static long getRequestTime() {
        // Returns 0 when no request was ever saved. needsRefresh then sees a gap of far more than
        // an hour and refreshes.
        return KVSysConfigStorage.getInstance().getLong("request_ab_lib_time", 0L);
    }
}
