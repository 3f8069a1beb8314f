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
        SQLiteOpenHelper helper = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "config_base_test.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE cfg (key INTEGER PRIMARY KEY, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        ContentValues row = new ContentValues();
        row.put("key", 9101);
        row.put("value", "old");
        helper.getWritableDatabase().insert("cfg", null, row);
        ConfigStorageBase storage = new ConfigStorageBase(helper, "cfg") {
        };

        storage.setString(9101, null);

        assertNull(storage.getString(9101));
        // The queued write is still the delete.
        assertEquals(2, storage.cache.pending.get(9101).type);
    }
}
