package com.ss.android.eyeu.common.storage;

import android.content.Context;

import com.ss.android.eyeu.common.multiProcess.MultiProcessSharedProvider;

/**
 * String values of the settings that every process shares (the push settings are saved there).
 */
public class KeyValueStore {
    private static KeyValueStore instance;
    private final Context context;

    private KeyValueStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized KeyValueStore getInstance(Context context) {
        if (instance == null) {
            instance = new KeyValueStore(context);
        }
        return instance;
    }

    public String getString(String key) {
        return MultiProcessSharedProvider.getReader(context).getString(key, null);
    }
}
