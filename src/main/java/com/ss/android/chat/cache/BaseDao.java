/*
 * Base class for table access objects. Each subclass supplies its CREATE TABLE statement and
 * receives the shared helper through setDbHelper. It then uses close and column-read helpers that
 * accept null input, so a missing column or a null value gives a default instead of an exception.
 */
package com.ss.android.chat.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao {
    /**
     * Assigned by DatabaseHelper.getDao before a DAO is returned; subclasses open databases
     * through it, so it must be set before any data method runs.
     */
    protected DatabaseHelper dbHelper;

    public abstract String getCreateSql();

    public void setDbHelper(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Catches every Throwable, so cleanup in a finally block cannot replace the outcome of the
     * work before it.
     */
    public void closeDatabase(SQLiteDatabase sqLiteDatabase) {
        try {
            if (sqLiteDatabase != null) {
                if (sqLiteDatabase.isOpen()) {
                    sqLiteDatabase.close();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    protected void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
    }

    public String getString(Cursor cursor, String columnName) {
        return getStringOrDefault(cursor,columnName,"");
    }

    /**
     * Falls back to defaultValue when the cursor is null, when the column is absent
     * (getColumnIndex gives -1) or when the stored value is null.
     */
    public String getStringOrDefault(Cursor cursor, String columnName, String defaultValue) {
        if (cursor != null) {
            int colIndex = cursor.getColumnIndex(columnName);
            if (colIndex >= 0) {
                String value = cursor.getString(colIndex);
                if (value != null) {
                    return value;
                }
            }
        }
        return defaultValue;
    }

    public int getInt(Cursor cursor, String columnName) {
        return getIntOrDefault(cursor, columnName, 0);
    }

    public int getIntOrDefault(Cursor cursor, String columnName, int defaultValue) {
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(columnName);
            if (columnIndex >= 0) {
                return cursor.getInt(columnIndex);
            }
        }
        return defaultValue;
    }
}
