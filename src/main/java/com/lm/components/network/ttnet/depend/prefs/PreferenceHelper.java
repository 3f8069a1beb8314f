/*
 * Reads and writes single values in the app's default SharedPreferences for the Context given at
 * construction. Each method looks the preferences up afresh on every call, so no handle is kept
 * between calls. Each write commits synchronously and returns the commit's success flag, or false
 * when no preferences object was obtained.
 */
package com.lm.components.network.ttnet.depend.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceHelper {

    private final Context context;

    public PreferenceHelper(final Context c) {
        this.context = c;
    }

    /**
     * Unlike the other writers, a null or empty key is rejected here and false is returned without
     * touching storage.
     */
    public boolean putString(final String key, final String value) {
        boolean success = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);

        if (sp != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            // commit() writes on the calling thread and returns false when persisting fails.
            success = editor.commit();
        }

        return success;
    }


    /**
     * Accepts any key, including a null or empty one, unlike putString.
     */
    public boolean putFloat(final String key, final float value) {
        boolean success = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putFloat(key, value);
            success = editor.commit();
        }
        return success;
    }

    public boolean putLong(final String key, final long value) {
        boolean success = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            success = editor.commit();
        }
        return success;
    }

    /**
     * Returns def both when the key is absent and when no preferences object was obtained.
     */
    public int getInt(final String key, final int def) {
        int value = def;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        if (sp != null) {
            value = sp.getInt(key, def);
        }
        return value;
    }

    public boolean putInt(final String key, final int value) {
        boolean success = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            success = editor.commit();
        }
        return success;
    }

    public boolean putBoolean(final String key, final boolean value) {
        boolean success = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            success = editor.commit();
        }
        return success;
    }

    /**
     * Returns def when the key is absent, but null rather than def when no preferences object was
     * obtained.
     */
    public String getString(final String key, final String def) {
        String value = null;
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        if (sp != null) {
            value = sp.getString(key, def);
        }
        return value;
    }
}
