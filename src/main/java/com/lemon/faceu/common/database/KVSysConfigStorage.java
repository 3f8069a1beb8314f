/*
 * Loads the sys_kv_config table of the shared CommonDbHelper database into a string map for the
 * inherited SqliteConfigStorage, and exposes one process-wide instance.
 */
package com.lemon.faceu.common.database;

import android.database.Cursor;

import com.lemon.faceu.sdk.utils.Logger2;

import java.util.HashMap;

public class KVSysConfigStorage extends SqliteConfigStorage {

    public KVSysConfigStorage(CommonDbHelper helper) {
        super(helper, "sys_kv_config");
    }

    /**
     * The holder class is initialized on the first call, so the instance and its CommonDbHelper
     * lookup are created lazily.
     */
    public static KVSysConfigStorage getInstance() {
        return KVSysConfigStorage.SingletonHolder.instance;
    }

    /**
     * Keys are read as strings, so an integer key 12 becomes "12". On any error
     * the map keeps only the rows read so far, possibly none.
     */
    @Override
    public HashMap<String, String> loadDefaults() {
        HashMap<String, String> cache = new HashMap<String, String>(0);

        String sql = String.format("select * from %s order by %s asc", tableName, "key");

        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);

            // Rows come sorted ascending by key. An empty table skips the loop and yields an empty
            // map.
            if (cursor.moveToFirst()) {
                do {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    cache.put(key + "", value);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger2.e("KVSysConfigStorage", "queryAllConfigData-> failed, " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cache;
    }

    private static class SingletonHolder {
        private static KVSysConfigStorage instance = new KVSysConfigStorage(CommonDbHelper.getInstance());
    }

}
