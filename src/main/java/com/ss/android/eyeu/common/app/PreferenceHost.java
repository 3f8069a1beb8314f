package com.ss.android.eyeu.common.app;

import android.content.SharedPreferences;

/**
 * Interface for objects that keep their state in SharedPreferences.
 */
public interface PreferenceHost {

    void setFlag(boolean flag);

    int getVersionCode();

    /**
     * Obtain the SharedPreferences instance for this host.
     */
    SharedPreferences getPreferences();

    void saveInt(String key, int value);

    void saveBoolean(String key, boolean value);
}
