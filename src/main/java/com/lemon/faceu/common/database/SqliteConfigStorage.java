/*
 * Stores string settings in one SQLite table with key and value columns, with int and long
 * accessors built on the string ones. Each set puts the value into a WriteBehindCache and
 * KeyValueCache in the same call, while rows reach the table through writeCallback, whose writes
 * run inside one transaction that preWrite opens and postWrite commits. Reads try KeyValueCache
 * first, then the table. Int keys become their decimal string, so setInt(7, 1) and getString("7")
 * address the same row.
 */
package com.lemon.faceu.common.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.bytedance.article.common.monitor.stack.ExceptionMonitor;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.ThreadHelper;

import java.util.HashMap;
import java.util.Locale;

public abstract class SqliteConfigStorage extends ConfigStorageBase {
    SQLiteOpenHelper dbHelper;
    String tableName;
    WriteBehindCache<String, String> cache;

    public SqliteConfigStorage(SQLiteOpenHelper dbHelper, String tableName) {
        super(dbHelper,tableName);
        this.dbHelper = dbHelper;
        this.tableName = tableName;
        // writeCallback is a field initializer declared below, but instance initializers run
        // before this constructor body, so it is already set here.
        cache = new WriteBehindCache<>(writeCallback, ThreadHelper.getDefaultHandler().getLooper(), 40);
    }

    @Override
    public void setLong(int key, long value) {
        setString(key, String.valueOf(value));
    }

    @Override
    public long getLong(int key, long defVal) {
        // An empty or missing string gives defVal; an unparsable one such as "12a" is logged and
        // also gives defVal, because defVal is only replaced when parsing succeeds.
        String ret = getString(key);
        if (TextUtils.isEmpty(ret)) {
            return defVal;
        }

        try {
            defVal = Long.parseLong(ret);
        } catch (Exception e) {
            Logger2.e("KeyConfigStorageBase", "parse long failed: " + e.getMessage());
        }

        return defVal;
    }

    public void setLong(String key, long value) {
        setString(key, String.valueOf(value));
    }

    public long getLong(String key, long defVal) {
        String ret = getString(key);
        if (TextUtils.isEmpty(ret)) {
            return defVal;
        }

        try {
            defVal = Long.parseLong(ret);
        } catch (Exception e) {
            Logger2.e("KeyConfigStorageBase", "parse long failed: " + e.getMessage());
        }

        return defVal;
    }

    @Override
    public void setInt(int key, int value) {
        setString(key, String.valueOf(value));
    }

    @Override
    public int getInt(int key, int defVal) {
        String ret = getString(key);
        if (TextUtils.isEmpty(ret)) {
            return defVal;
        }

        try {
            // A value outside int range, such as "3000000000", fails to parse and falls back to
            // defVal.
            defVal = Integer.parseInt(ret);
        } catch (Exception e) {
            Logger2.e("KeyConfigStorageBase", "parse int failed: " + e);
        }

        return defVal;
    }

    public void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    public int getInt(String key, int defVal) {
        String ret = getString(key);
        if (TextUtils.isEmpty(ret)) {
            return defVal;
        }

        try {
            defVal = Integer.parseInt(ret);
        } catch (Exception e) {
            Logger2.e("KeyConfigStorageBase", "parse int failed: " + e);
        }

        return defVal;
    }

    @Override
    public void setString(int key, String value) {
        String skey = String.valueOf(key);
        // Both caches get the value, and getString reads KeyValueCache before it queries the
        // table.
        cache.put(skey, value);
        KeyValueCache.getInstance().set(skey, value);
    }

    @Override
    public String getString(int key, String defVal) {
        // An empty string is treated like a missing one and yields defVal.
        String ret = getString(key);
        if (TextUtils.isEmpty(ret)) {
            return defVal;
        }

        return ret;
    }

    public void setString(String key, String value) {
        cache.put(key, value);
        KeyValueCache.getInstance().set(key, value);
    }

    public String getString(String key, String defVal) {
        String ret = getString(key);
        if (TextUtils.isEmpty(ret)) {
            return defVal;
        }

        return ret;
    }

    @Override
    public String getString(int key) {
        String skey = String.valueOf(key);
        // Reads check KeyValueCache first, then the database, and put a database hit back into
        // both caches. A null result is not cached, so each later call queries again. A null last
        // put is a delete that may not have reached the database yet.
        String ret = KeyValueCache.getInstance().get(skey);
        WriteBehindCache.ValueWrapper<String> last = cache.memCache.get(skey);
        if (ret == null && (last == null || last.value != null)) {
            ret = queryFromDb(skey);
            if (ret != null) {
                cache.put(skey, ret);
                KeyValueCache.getInstance().set(skey, ret);
            }
        }
        return ret;
    }

    public String getString(String key) {
        String ret = KeyValueCache.getInstance().get(key);
        // Same lookup as getString(int), using the key as given; a null last put skips the table
        // query.
        WriteBehindCache.ValueWrapper<String> last = cache.memCache.get(key);
        if (ret == null && (last == null || last.value != null)) {
            ret = queryFromDb(key);
            if (ret != null) {
                cache.put(key, ret);
                KeyValueCache.getInstance().set(key, ret);
            }
        }
        return ret;
    }

    @Override
    public void flush() {
        cache.flush();
    }

    @Override
    String loadFromDb(int key) {
        String ret = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The int key is formatted straight into the SQL with %d, and Locale.ENGLISH keeps the
            // digits ASCII. Any error is logged and gives null, the same as no row.
            String query = String.format(Locale.ENGLISH, "select * from %s where %s=%d", tableName, "key", key);
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                ret = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            Logger2.e("KeyConfigStorageBase", "qureyFromDb(int) failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    String queryFromDb(String key) {
        String ret = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String query = String.format(Locale.ENGLISH, "select * from %s where %s=?", tableName, "key");
            // The key is bound as a selection argument rather than formatted into the SQL, so any
            // string can be used as a key.
            cursor = db.rawQuery(query, new String[]{key});
            if (cursor.moveToFirst()) {
                ret = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            Logger2.e("KeyConfigStorageBase", "qureyFromDb(String) failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    protected abstract HashMap<String, String> loadDefaults();

    WriteBehindCache.Writer<String, String> writeCallback = new WriteBehindCache.Writer<String, String>() {
        // Handle for the transaction in progress; it is non-null from a successful preWrite until
        // postWrite clears it.
        SQLiteDatabase database;
        @Override
        public boolean preWrite() {
            Logger2.d("KeyConfigStorageBase", "preWrite");
            // A handle that is still set means a transaction is already open, so false is returned
            // and no second one begins; false is also returned when there is no helper.
            if (database != null) {
                return false;
            }

            if (dbHelper == null) {
                return false;
            }

            database = dbHelper.getWritableDatabase();
            // The transaction begun here stays open across every write call until postWrite ends
            // it.
            database.beginTransaction();
            return true;
        }

        // type 1 inserts or updates the record, type 2 deletes it
        @Override
        public void write(WriteBehindCache<String, String> cache, WriteBehindCache.Record<String, String> record) {
            Cursor cursor = null;
            try {
                // A failure on one record is logged and that record is skipped, while the
                // transaction stays open for the rest.
                switch (record.type) {
                    case 1: {
                        String query = String.format(Locale.ENGLISH, "select * from %s where %s=?", tableName, "key");
                        cursor = database.rawQuery(query, new String[]{record.key});
                        // moveToFirst is true only when a row with this key exists, and that
                        // choice picks update over insert.
                        boolean update = cursor.moveToFirst();
                        ContentValues values = new ContentValues();
                        values.put("key", record.key);
                        values.put("value", record.values);
                        if (update) {
                            database.update(tableName, values, "key=?", new String[]{"" + record.key});
                        } else {
                            database.insert(tableName, null, values);
                        }
                        break;
                    }

                    case 2: {
                        // Deleting a key that has no row changes nothing.
                        database.delete(tableName, "key=?", new String[]{"" + record.key});
                        break;
                    }
                }
            } catch (Exception e) {
                Logger2.e("KeyConfigStorageBase", "write failed: " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        @Override
        public void postWrite() {
            Logger2.d("KeyConfigStorageBase", "postWrite");
            if (database == null) {
                return;
            }

            try {
                // Marking success before endTransaction makes SQLite commit the writes; without
                // it, endTransaction rolls them back.
                database.setTransactionSuccessful();
                database.endTransaction();
            } catch (Exception e) {
                ExceptionMonitor.ensureNotReachHere(e);
            } finally {
                // Clearing the handle in finally lets the next preWrite open a new transaction
                // even if committing threw.
                database = null;
            }
        }
    };
}
