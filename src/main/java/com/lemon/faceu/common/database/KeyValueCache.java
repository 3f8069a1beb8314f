/*
 * Keeps a process-wide in-memory map from string keys to string values, which the config storages
 * read before querying SQLite. loadAllDataFromLocal fills it from the system config storage and,
 * when a user is logged in, from that user's database; set and get then serve and update the
 * entries.
 */
package com.lemon.faceu.common.database;

import android.text.TextUtils;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.settings.LoginUserUtils;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.HashMap;

public class KeyValueCache {
    private HashMap<String, String> cache;
    private static volatile KeyValueCache instance = null;

    private KeyValueCache() {
        cache = new HashMap<>();
    }

    /**
     * Double-checked locking on the volatile field builds the single instance on first use.
     */
    public static KeyValueCache getInstance() {
        if (instance == null) {
            synchronized (KeyValueCache.class) {
                if (instance == null) {
                    instance = new KeyValueCache();
                }
            }
        }
        return instance;
    }

    public void loadAllDataFromLocal() {
        try {
            long begin = System.currentTimeMillis();
            // 共享配置数据
            HashMap<String, String> defaults = KVSysConfigStorage.getInstance().loadDefaults();
            if (defaults != null && !defaults.isEmpty()) {
                cache.putAll(defaults);
            }
            // User entries are added after the shared ones, so a key found in both ends with the
            // user's value.
            if (LoginUserUtils.INSTANCE.isLoggedIn()) {
                Logger2.i("DWCachePatcher", "loadAllDataFromLocal->load last login info success, uid = " + LoginUserUtils.INSTANCE.getUserId());
                // 用户配置数据
                FaceuDbOpenHelper faceuDbOpenHelper = new FaceuDbOpenHelper(AppSettings.getInstance().getContext(), String.valueOf(LoginUserUtils.INSTANCE.getUserId()));
                // The per-user helper is opened only for this load and is closed even if reading
                // fails.
                try {
                    HashMap<String, String> userDefaults = new KVUserConfigStorage(faceuDbOpenHelper).loadDefaults();
                    if (userDefaults != null && !userDefaults.isEmpty()) {
                        cache.putAll(userDefaults);
                    }
                } finally {
                    faceuDbOpenHelper.close();
                }
            }
            long end = System.currentTimeMillis();
            Logger2.i("DWCachePatcher", "loadAllDataFromLocal->success, spent time :" + (end - begin));
        } catch (Exception e) {
            Logger2.e("DWCachePatcher", "loadAllDataFromLocal->failed, " + e);
        }

    }

    public boolean set(String key, String value) {
        // A null or empty key throws NullPointerException; a null value is stored as is, and get
        // returns it just like a missing key.
        if (TextUtils.isEmpty(key)) {
            throw new NullPointerException("DWCachePatcher->set params: key is null or empty");
        }
        cache.put(key, value);
        return true;
    }

    public String get(String key) {
        if (TextUtils.isEmpty(key)) {
            throw new NullPointerException("DWCachePatcher->get params: key is null or empty");
        }
        return cache.get(key);
    }
}
