/*
 * Opens the eyeu.db database at schema version 1 and, on first creation, builds the four tables
 * the DAOs use. Each table name comes from the matching DAO's static tableName field, so the
 * schema and the DAO SQL refer to the same names.
 */
package com.ss.android.eyeu.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ss.android.eyeu.common.db.dao.CloudFileDao;
import com.ss.android.eyeu.common.db.dao.ContactDao;
import com.ss.android.eyeu.common.db.dao.FriendsDao;
import com.ss.android.eyeu.common.db.dao.FriendsRequestDao;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "eyeu.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All four statements share one try, so if one fails the later tables are not created and
        // the error is only printed.
        try {
            //creat table
            db.execSQL("CREATE TABLE " + CloudFileDao.tableName
                    + " (path TEXT PRIMARY KEY , md5 TEXT NOT NULL, url TEXT NOT NULL, type TEXT NOT NULL, pos INTEGER NOT NULL, tag TEXT NOT NULL, icon TEXT NOT NULL, conten TEXT NOT NULL );");
            db.execSQL("CREATE TABLE " + FriendsDao.tableName
                    + " (user_id BIGINT PRIMARY KEY NOT NULL,name TEXT , phone TEXT , image TEXT,  account TEXT,  top INTEGER, friend_state INTEGER, UNIQUE (user_id) );");
            db.execSQL("CREATE TABLE " + ContactDao.tableName
                    + " (item_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, phone TEXT NOT NULL   );");
            db.execSQL("CREATE TABLE " + FriendsRequestDao.tableName
                    + " (user_id BIGINT PRIMARY KEY NOT NULL,name TEXT , phone TEXT , image TEXT,  account TEXT,  desc TEXT,  UNIQUE (user_id) );");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so with the version fixed at 1 an existing database keeps the schema it was first
     * created with.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
