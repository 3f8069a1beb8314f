/*
 * Keeps string settings in one shared instance and tells registered listeners when a key's value
 * is stored or dropped. put compares the new value with the current one before doing anything, so
 * storing an equal value again changes nothing and notifies no one. Listeners are called
 * synchronously on the thread that called put, in the order they were added.
 */
package com.ss.android.chat.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ss.android.chat.upload.util.CheckUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ConfigStore {
    private HashMap<String, String> values = new HashMap<>();
    private static ConfigStore instance = new ConfigStore();
    /**
     * An ArrayList allows duplicates, so a listener added twice is called twice per change, and
     * removeListener drops only one of its entries.
     */
    private List<ConfigListener> listeners = new ArrayList<>();

    public static ConfigStore getInstance() {
        return instance;
    }

    @Nullable
    public String get(@NonNull String key) {
        return values.get(key);
    }

    // an invalid value removes the entry; listeners hear only of real changes
    public void put(@NonNull String key, String value) {
        String oldValue = values.get(key);
        // Example: put("a", "x") twice in a row runs the body only the first time, because the
        // second call finds the equal value "x" already stored.
        if (oldValue == null || !oldValue.equals(value)) {
            if (CheckUtils.isValid(value)) {
                values.put(key, value);
                notifyListeners(key, value);
            } else if (oldValue != null) {
                values.remove(key);
                // On removal, listeners receive the rejected value that caused it, not the value
                // that was removed.
                notifyListeners(key, value);
            }
        }
    }

    private void notifyListeners(String key, String value) {
        for (ConfigListener l : listeners) {
            l.onChanged(key, value);
        }
    }

    public void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConfigListener listener) {
        listeners.remove(listener);
    }

    public interface ConfigListener {
        void onChanged(String key, @Nullable String value);
    }
}
