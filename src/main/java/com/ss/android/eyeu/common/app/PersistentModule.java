package com.ss.android.eyeu.common.app;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Interface for modules that persist state to and restore state from SharedPreferences.
 */
public interface PersistentModule {

    /**
     * Write this module's state to the provided SharedPreferences editor.
     */
    void writePrefs(SharedPreferences.Editor editor);

    /**
     * Read this module's state from the provided SharedPreferences.
     */
    void readPrefs(SharedPreferences prefs);

    /**
     * ContactState leaves applyJson, setEnabled, reset and refresh empty and returns false from
     * both JSON checks.
     */
    void applyJson(JSONObject json);

    void setEnabled(boolean enabled);

    void reset();

    boolean matchesJson(JSONObject json);

    void refresh();

    boolean acceptsJson(JSONObject data);
}
