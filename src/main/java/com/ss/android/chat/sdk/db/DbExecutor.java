/*
 * Wraps the current account's SQLiteDatabase from DbManager in singleton helpers that log and
 * swallow exceptions, so every failure becomes a sentinel return (false, null or -1) instead of a
 * throw. Each call fetches the database again, so work goes to whichever account is current when
 * the call is made.
 */
package com.ss.android.chat.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.bytedance.article.common.utility.Logger;

public class DbExecutor {
    private static DbExecutor instance;

    public static DbExecutor getInstance() {
        if (instance == null) {
            synchronized (DbExecutor.class) {
                if (instance == null) {
                    instance = new DbExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * True only when execSQL finished without throwing; a missing database or any SQL error gives
     * false.
     */
    public boolean execSql(String sql) {
        boolean success = false;
        SQLiteDatabase database = DbManager.getDatabase();
        if (database != null) {
            try {
                database.execSQL(sql);
                success = true;
            } catch (Exception e) {
                Logger.e("-->+-", e.getMessage());
            }
        }
        return success;
    }

    /**
     * Returns an open cursor the caller must close, or null when there is no database or the query
     * throws.
     */
    public Cursor query(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        SQLiteDatabase database = DbManager.getDatabase();
        if (database != null) {
            try {
                cursor = database.rawQuery(sql, selectionArgs);
            } catch (Exception e) {
                Logger.e("-->+-", e.getMessage() + sql);
            }
        }
        return cursor;
    }

    /**
     * True only when at least one row was removed; zero matching rows, an empty table name, no
     * database or an error all give false.
     */
    public boolean delete(String table, String whereClause, String[] whereArgs) {
        boolean deleted = false;
        SQLiteDatabase database = DbManager.getDatabase();
        if (database == null || TextUtils.isEmpty(table)) {
            return false;
        }
        try {
            if (database.delete(table, whereClause, whereArgs) > 0) {
                deleted = true;
            }
        } catch (Exception e) {
            Logger.e("-->+-", e.getMessage());
        }
        return deleted;
    }

    /**
     * Returns the affected row count, which may be 0, or -1 for no database, an empty table name
     * or an error, so callers must tell 0 apart from -1.
     */
    public int update(String table, ContentValues contentValues, String whereClause, String[] whereArgs) {
        SQLiteDatabase database = DbManager.getDatabase();
        if (database == null || TextUtils.isEmpty(table)) {
            return -1;
        }
        try {
            return database.update(table, contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            Logger.e("-->+-", e.getMessage());
            return -1;
        }
    }

    /**
     * The returned statement belongs to the caller, who must close it; null means empty SQL, no
     * database or a compile error.
     */
    public SQLiteStatement compileStatement(String sql) {
        if (TextUtils.isEmpty(sql)) {
            return null;
        }
        SQLiteDatabase database = DbManager.getDatabase();
        if (database == null) {
            return null;
        }
        try {
            return database.compileStatement(sql);
        } catch (Exception e) {
            Logger.e("-->+-", e.getMessage());
            return null;
        }
    }
}
