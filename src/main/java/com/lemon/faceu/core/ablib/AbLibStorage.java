/*
 * Writes AB values to an in-memory map and to the persistent key-value store, and reads them back
 * from the persistent store.
 */
package com.lemon.faceu.core.ablib;

import android.support.annotation.NonNull;

import com.lemon.faceu.common.database.KVSysConfigStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * A/B Lib 的 key - value 存储逻辑
 */
class AbLibStorage {

    private Map<String, String> cache = new HashMap<>();

    void saveString(@NonNull String key, @NonNull String json) {
        cache.put(key, json);
        KVSysConfigStorage.getInstance().setString(key, json);
    }

    /**
     * Static, so the manager's constructor can read stored values without an instance.
     */
    static String getString(@NonNull String key) {
        return KVSysConfigStorage.getInstance().getString(key);
    }
}
