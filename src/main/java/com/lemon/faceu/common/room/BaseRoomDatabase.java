/*
 * Static helpers for Room database subclasses: checking for and dropping tables by name, and
 * reading cursor columns by name with a fallback of 0 or an empty string when a column is absent
 * or null.
 */
package com.lemon.faceu.common.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import com.lemon.faceu.sdk.utils.Logger2;

public abstract class BaseRoomDatabase extends RoomDatabase {

    protected static boolean tableExists(SupportSQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        try {
            // sqlite_master lists the schema's objects, so this returns a row holding 1 only when
            // a table with that name exists; any query error is reported as false.
            cursor = db.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name='" + tableName + "'");
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    protected static void dropTable(SupportSQLiteDatabase db, String tableName) {
        // Checking first means a missing table is only logged, rather than making a plain DROP
        // TABLE fail.
        if (tableExists(db, tableName)) {
            db.execSQL("DROP TABLE " + tableName);
            Logger2.i("RoomDatabase", "delete table: " + tableName + " success!");
        } else {
            Logger2.i("RoomDatabase", "table: " + tableName +" doesn't exist!");
        }
    }

    protected static long getLong(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        // getColumnIndex returns -1 for a column that is not in the result set, and in that case 0
        // is returned instead of throwing.
        if (index != -1) {
            return cursor.getLong(index);
        } else {
            return 0;
        }
    }

    protected static int getInt(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index != -1) {
            return cursor.getInt(index);
        } else {
            return 0;
        }
    }

    protected static String getString(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index != -1) {
            // A SQL NULL in the column becomes an empty string with a warning; an absent column
            // becomes an empty string without one.
            return defaultIfNull(cursor.getString(index), columnName);
        } else {
            return "";
        }
    }

    protected static String defaultIfNull(String value, String columnName) {
        if (value == null) {
            value = "";
            Logger2.w("RoomDatabase", columnName + " value is null!");
        }
        return value;
    }
}
