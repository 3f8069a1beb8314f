/*
 * Stores app-log values in the "faceu_applog_cache" shared preferences, always as strings. Strings
 * and boxed primitives go through String.valueOf, and any other object is stored as Gson JSON. get
 * parses the stored string back into the runtime type of the default value. The preferences are
 * opened in the static initializer, so ReportContext must hold a context before this class is
 * first used.
 */
package com.lm.components.report.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.lm.components.report.util.ReportContext;

import java.lang.reflect.Method;

public class AppLogCache {

    private static SharedPreferences preferences;

    static {
        preferences = ReportContext.getContext().getSharedPreferences(
                "faceu_applog_cache", Context.MODE_PRIVATE);
    }

    /**
     * For example, put("n", 5) stores "5", and get("n", 0) later returns Integer 5.
     */
    public static <E> void put(@NonNull String key, @NonNull E vlaue) {
        Editor editor = preferences.edit();
        if (vlaue instanceof String
                || vlaue instanceof Integer
                || vlaue instanceof Boolean
                || vlaue instanceof Float
                || vlaue instanceof Long
                || vlaue instanceof Double) {
            editor.putString(key, String.valueOf(vlaue));
        } else {
            editor.putString(key, new Gson().toJson(vlaue));
        }

        // Writes asynchronously through apply where it exists, with commit as the synchronous
        // fallback.
        EditorCompat.apply(editor);
    }

    public static <E> E get(@NonNull String key, @NonNull E defaultVal) {
        // The default is stringified the same way put stores primitives, so for those types a
        // missing key parses back to the default: get("x", 7L) with no entry gives 7L.
        String value = preferences.getString(key, String.valueOf(defaultVal));
        if(ReportContext.getContext() == null) return (E)"";
        // The preferences are reopened from the current context on every read.
        preferences = ReportContext.getContext().getSharedPreferences(
                "faceu_applog_cache", Context.MODE_PRIVATE);
        // Branches on the default's runtime type in a fixed order. Text that does not parse as
        // that type makes the numeric valueOf calls throw NumberFormatException. Boolean.valueOf
        // never throws; it gives false for anything other than "true", ignoring case.
        if (defaultVal instanceof String) {
            return (E) value;
        } else if (defaultVal instanceof Integer) {
            return (E) Integer.valueOf(value);
        } else if (defaultVal instanceof Boolean) {
            return (E) Boolean.valueOf(value);
        } else if (defaultVal instanceof Float) {
            return (E) Float.valueOf(value);
        } else if (defaultVal instanceof Long) {
            return (E) Long.valueOf(value);
        } else if (defaultVal instanceof Double) {
            return (E) Double.valueOf(value);
        }

        // Any other type is read again with a null default and decoded by Gson into the default's
        // class.
        String giVal = preferences.getString(key, null);
        return (E) new Gson().fromJson(giVal, defaultVal.getClass());
    }


    /**
     * A non-generic entry point to put for callers that hold a plain Object.
     */
    public static void putValue(String key, Object value) {
        put(key, value);
    }

    // Uses Editor.apply() when available, otherwise falls back to commit().
    private static class EditorCompat {
        /**
         * Looked up once when EditorCompat loads; null if Editor has no apply method.
         */
        private static final Method APPLY_METHOD = findApplyMethod();

        private EditorCompat() {
        }

        private static Method findApplyMethod() {
            try {
                Class<Editor> ex = Editor.class;
                return ex.getMethod("apply");
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        /**
         * Any reflection failure falls through to commit, so the edit is still written.
         */
        public static void apply(Editor editor) {
            try {
                if (APPLY_METHOD != null) {
                    APPLY_METHOD.invoke(editor);
                    return;
                }
            } catch (Exception e) {
            }
            editor.commit();
        }
    }

}
