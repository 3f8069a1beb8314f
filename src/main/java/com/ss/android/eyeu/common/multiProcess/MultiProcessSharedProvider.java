package com.ss.android.eyeu.common.multiProcess;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;


/**
 * Preferences that every process of the app shares: they live in the main process's
 * "multi_process_config" file, and other processes read and write them through this provider
 * (authority: the package name + ".MultiProcessSharedProvider"). A key's uri is
 * content://authority/key/type; observers of it hear each change.
 */
public class MultiProcessSharedProvider extends ContentProvider {

    private static final String PREFS = "multi_process_config";

    public static Uri getContentUri(Context context, String key, String type) {
        return Uri.parse("content://" + context.getPackageName() + ".MultiProcessSharedProvider/" + key + "/" + type);
    }

    public static Reader getReader(Context context) {
        return new Reader(context);
    }

    public static Editor edit(Context context) {
        return new Editor(context);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** One row with the key's value as text, or no row when it is not set. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        Object value = prefs().getAll().get(uri.getPathSegments().get(0));
        if (value != null) {
            cursor.addRow(new Object[]{String.valueOf(value)});
        }
        return cursor;
    }

    /** Stores each value with its own type. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : values.keySet()) {
            Object value = values.get(key);
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value != null) {
                editor.putString(key, value.toString());
            }
        }
        editor.commit();
        for (String key : values.keySet()) {
            getContext().getContentResolver().notifyChange(getContentUri(getContext(), key, "value"), null);
        }
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        insert(uri, values);
        return values.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    public static class Reader {
        private final Context context;

        Reader(Context context) {
            this.context = context;
        }

        private String read(String key) {
            Cursor cursor = context.getContentResolver().query(getContentUri(context, key, "value"), null, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }

        public int getInt(String key, int defValue) {
            String value = read(key);
            return value == null ? defValue : Integer.parseInt(value);
        }

        public long getLong(String key, long defValue) {
            String value = read(key);
            return value == null ? defValue : Long.parseLong(value);
        }

        public String getString(String key, String defValue) {
            String value = read(key);
            return value == null ? defValue : value;
        }

        public Boolean getBoolean(String key, Boolean defValue) {
            String value = read(key);
            return value == null ? defValue : Boolean.valueOf(value);
        }
    }

    public static class Editor {
        private final Context context;
        private final ContentValues values = new ContentValues();

        Editor(Context context) {
            this.context = context;
        }

        public Editor putInt(String key, int value) {
            values.put(key, value);
            return this;
        }

        public Editor putLong(String key, long value) {
            values.put(key, value);
            return this;
        }

        public Editor putFloat(String key, float value) {
            values.put(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            values.put(key, value);
            return this;
        }

        public Editor putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        public void apply() {
            context.getContentResolver().insert(getContentUri(context, "all", "value"), values);
        }
    }
}
