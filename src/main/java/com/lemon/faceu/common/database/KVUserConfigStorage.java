/*
 * Loads every row of the per-user user_kv_config table into a key-to-value map for the inherited
 * SqliteConfigStorage, reading through the FaceuDbOpenHelper given at construction.
 */
package com.lemon.faceu.common.database;

import android.database.Cursor;

import com.lemon.faceu.sdk.utils.Logger2;

import java.util.HashMap;

public class KVUserConfigStorage extends SqliteConfigStorage {

    public KVUserConfigStorage(FaceuDbOpenHelper dbHelper) {
        super(dbHelper, "user_kv_config");
    }

    /**
     * Keys are read as strings, as stored. A failed query is logged and yields only
     * the rows read so far.
     */
    @Override
    protected HashMap<String, String> loadDefaults() {
        HashMap<String, String> cache = new HashMap<String, String>(0);

        // Rows come sorted ascending by key. The key column is the table's text primary key, so
        // each key appears once and the map holds one entry per row.
        String sql = String.format("select * from %s order by %s asc", tableName, "key");

        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    cache.put(key + "", value);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger2.e("KVUserConfigStorage", "queryAllConfigData-> failed, " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cache;
    }
}
