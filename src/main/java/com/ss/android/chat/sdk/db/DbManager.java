/*
 * Opens and caches one SQLite database per account, named from ImManager's account id, and keeps
 * one handle as current. Switching to another account closes that handle and drops its cache entry
 * before opening the new file through GroupListDbHelper.
 */
package com.ss.android.chat.sdk.db;

import android.database.sqlite.SQLiteDatabase;

import com.ss.android.chat.sdk.debug.DbUtils;
import com.ss.android.chat.sdk.im.ImManager;

import java.util.HashMap;

public class DbManager {
    private static String dbName = null;
    private static volatile SQLiteDatabase mDatabase = null;
    public static HashMap<String, SQLiteDatabase> map = new HashMap<>();

    /**
     * Returns the database of the current account, opening it on first use.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        synchronized (DbManager.class) {
            try {
                // An id of zero or below means no signed-in account, so callers get null and treat
                // it as having no database.
                if (ImManager.getInstance().getAccountId() <= 0) {
                    return null;
                }
                // For account id 42 this gives "42.db", which is the map key and also the file
                // name passed to GroupListDbHelper.
                String name = ImManager.getInstance().getAccountId() + ".db";
                if (map.containsKey(name)) {
                    return map.get(name);
                }
                if (mDatabase != null && name.equals(dbName) && mDatabase.isOpen()) {
                    return mDatabase;
                }
                // Reached when the current handle belongs to another account or is closed; it is
                // closed and unmapped so only the new account's handle stays cached.
                if (mDatabase != null) {
                    DbUtils.close(mDatabase);
                    mDatabase = null;
                    if (map.containsKey(dbName)) {
                        map.remove(dbName);
                    }
                }
                GroupListDbHelper groupListDbHelper = new GroupListDbHelper(ImManager.getInstance().getContext(), name);
                dbName = name;
                mDatabase = groupListDbHelper.getWritableDatabase();
                map.put(name, mDatabase);
                return mDatabase;
            } catch (Exception e) {
            }
        }
        // Reached only after an exception, returning the previous handle only if it was not yet closed.
        return mDatabase;
    }
}
