package com.lemon.faceu.common.database;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Settings kept by ConfigStorageBase in a table of key and value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigStorageBaseTest {

    @Test
    public void deletedKeyStaysDeletedBeforeTheBatchIsWritten() {
        ConfigStorageBase storage = new ConfigStorageBase(tableWithOldValue("config_base_test.db", "9101"), "cfg") {
        };

        storage.setString(9101, null);

        assertNull(storage.getString(9101));
        // The queued write is still the delete.
        assertEquals(2, storage.cache.pending.get(9101).type);
    }

    @Test
    public void deletedKeyStaysDeletedInTheTextKeyedStorage() {
        SqliteConfigStorage storage = new SqliteConfigStorage(tableWithOldValue("config_sqlite_test.db", "9102"), "cfg") {
            @Override
            protected HashMap<String, String> loadDefaults() {
                return new HashMap<>();
            }
        };

        storage.setString(9102, null);

        assertNull(storage.getString(9102));
        assertEquals(2, storage.cache.pending.get("9102").type);
    }

    private static SQLiteOpenHelper tableWithOldValue(String name, String key) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE cfg (key TEXT PRIMARY KEY, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        ContentValues row = new ContentValues();
        row.put("key", key);
        row.put("value", "old");
        helper.getWritableDatabase().insert("cfg", null, row);
        return helper;
    }
}
