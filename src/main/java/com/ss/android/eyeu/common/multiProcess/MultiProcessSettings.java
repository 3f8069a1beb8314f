package com.ss.android.eyeu.common.multiProcess;

import android.content.Context;

import java.util.Map;

/**
 * Saves settings as text into the preferences that all processes share.
 */
public class MultiProcessSettings {

    public static void save(Context context, Map<String, String> settings) {
        if (settings == null) {
            return;
        }
        MultiProcessSharedProvider.Editor editor = MultiProcessSharedProvider.edit(context);
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
