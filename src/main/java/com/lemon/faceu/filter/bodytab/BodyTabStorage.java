/*
 * Keeps a "body tab clicked" flag and other per-key boolean marks in the private preferences file
 * "body_tab_click". The body-tab flag is cached in a static field when `init` runs. `init` must
 * run first: until then `markKey` stores nothing, `isKeyMarked` returns false and
 * `markBodyTabClicked` changes only the in-memory flag.
 */
package com.lemon.faceu.filter.bodytab;

import android.content.Context;
import android.content.SharedPreferences;

public class BodyTabStorage {
    private static SharedPreferences sharedPreferences;

    /// 是否点击过美体tab
    private static boolean bodyTabClicked;

    /**
     * Reads the persisted flag into the cache. A second call reads it again but keeps the
     * preferences instance from the first call.
     */
    public static void init(Context context) {
        ensurePreferences(context);
        bodyTabClicked = sharedPreferences.getBoolean("body_tab_clicked", false);
    }

    /**
     * The cached flag is set even when preferences are not yet open, so `isBodyTabClicked` returns
     * true for the rest of the process either way.
     */
    public static void markBodyTabClicked() {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean("body_tab_clicked", true).apply();
        }
        bodyTabClicked = true;
    }

    /**
     * Opens the preferences only once, so any context passed on later calls is ignored.
     */
    private static void ensurePreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("body_tab_click", Context.MODE_PRIVATE);
        }
    }

    public static boolean isBodyTabClicked() {
        return bodyTabClicked;
    }

    public static void markKey(String key) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean(key, true).apply();
        }
    }

    public static boolean isKeyMarked(String key) {
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(key, false);
        }
        return false;
    }
}
