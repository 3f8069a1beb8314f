/*
 * Stores integer-keyed string settings in the given table's key and value columns, with a
 * write-behind cache in front of SQLite. Setters turn values into strings, put them into the
 * WriteBehindCache and mirror them into the shared KeyValueCache. The cache's timer later hands
 * batches to the anonymous Writer, which wraps each batch in one transaction from preWrite to
 * postWrite. Reads try KeyValueCache first and fall back to a synchronous query, then fill both
 * caches again.
 */
package com.lemon.faceu.common.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lm.components.thread.ThreadHelper;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.Locale;

public abstract class ConfigStorageBase {
    WriteBehindCache.Writer<Integer, String> writer = new WriteBehindCache.Writer<Integer, String>() {
        SQLiteDatabase database;

        @Override
        public boolean preWrite() {
            Logger2.d("ConfigStorageBase", "preWrite");
            // A non-null database means a batch is still open; returning false makes the cache put
            // the whole batch back into its pending queue.
            if (database != null) {
                return false;
            }
            if (dbHelper == null) {
                return false;
            }

            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            return true;
        }

        @Override
        public void write(WriteBehindCache<Integer, String> cache, WriteBehindCache.Record<Integer, String> record) {
            int type = record.type;

            // Type 1 is an upsert and type 2 is a delete; put sets type 2 when the value is null.
            if (1 == type) {
                boolean exists = false;
                // The existence check picks update or insert; a failed query leaves exists false,
                // so an insert is tried.
                String existSql = String.format(Locale.ENGLISH, "select * from %s where %s=%d", tableName, "key", record.key);
                Cursor existCursor = null;
                try {
                    existCursor = database.rawQuery(existSql, null);
                    exists = existCursor.moveToFirst();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (existCursor != null) {
                        existCursor.close();
                    }
                }
                ContentValues values = new ContentValues();
                values.put("key", record.key);
                values.put("value", record.values);

                if (exists) {
                    database.update(tableName, values, "key=?", new String[]{"" + String.valueOf(record.key)});
                } else {
                    database.insert(tableName, null, values);
                }

            } else if (2 == type) {
                database.delete(tableName, "key=?", new String[]{"" + String.valueOf(record.key)});
            }
        }

        @Override
        public void postWrite() {
            Logger2.d("ConfigStorageBase", "postWrite");
            // The transaction is marked successful even if some write calls threw, because the
            // cache only logs those; clearing database lets the next preWrite open a new
            // transaction.
            if (database != null) {
                database.setTransactionSuccessful();
                database.endTransaction();
                database = null;
            }
        }
    };
    SQLiteOpenHelper dbHelper;
    String tableName;
    WriteBehindCache<Integer, String> cache;

    public ConfigStorageBase(SQLiteOpenHelper dbHelper, String tableName) {
        this.dbHelper = dbHelper;
        this.tableName = tableName;
        // The timer runs on the default handler's looper and memCache holds 40 entries; with the
        // default limits, the 41st pending record flushes at once, and otherwise a flush follows
        // 20 seconds after the timer is armed.
        cache = new WriteBehindCache<>(writer, ThreadHelper.getDefaultHandler().getLooper(), 40);
    }

    public void setLong(int key, long v) {
        String value = String.valueOf(v);
        setString(key, value);
    }

    public long getLong(int key, long def) {
        String value = getString(key);
        // A missing, null or empty value gives def; text that does not parse, such as "abc", is
        // logged and also gives def.
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            Logger2.e("ConfigStorageBase", "parse long failed: " + e.getMessage());
            return def;
        }
    }

    public void setInt(int key, int v) {
        String value = String.valueOf(v);
        setString(key, value);
    }

    public int getInt(int key, int def) {
        String value = getString(key);
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            Logger2.e("ConfigStorageBase", "parse int failed: " + e);
            return def;
        }
    }

    public void setString(int key, String value) {
        // A null value queues a delete and stores null in KeyValueCache, so while memCache still
        // holds that null entry, reads return null without querying the database.
        cache.put(key, value);
        KeyValueCache.getInstance().set(String.valueOf(key), value);
    }

    public String getString(int key, String def) {
        String value = getString(key);
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        return value;
    }

    /**
     * A null result means the key is in neither memory nor the database, or was last set to null.
     */
    public String getString(int key) {
        // 读内存>数据库
        String keyStr = String.valueOf(key);
        String value = KeyValueCache.getInstance().get(keyStr);
        // A null last put is a delete that may not have reached the database yet.
        WriteBehindCache.ValueWrapper<String> last = cache.memCache.get(key);
        // The database is read only when memory has no value and the last put for the key, if
        // memCache still has it, was not null. A loaded value goes back into both caches; when
        // memCache had no entry, that put also queues an upsert of the same value.
        if (value == null && (last == null || last.value != null)) {
            value = loadFromDb(key);
            if (value != null) {
                cache.put(key, value);
                KeyValueCache.getInstance().set(String.valueOf(key), value);
            }
        }
        return value;
    }

    public void flush() {
        // Starts a flush now instead of waiting for the timer; the writing itself runs in the task
        // that the cache posts.
        cache.flush();
    }

    String loadFromDb(int key) {
        // Runs on the caller's thread; a missing row or any query error gives null.
        String value = null;
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        String sql = String.format(Locale.ENGLISH, "select * from %s where %s=%d", tableName, "key", key);

        Cursor cursor = null;
        try {
            cursor = readableDatabase.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return value;
    }
}
