package com.lemon.faceu.audio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database that holds the "audio" table read and written by AudioStorage, with the
 * columns that AudioInfo converts.
 */
public class AudioDbHelper extends SQLiteOpenHelper {

    static final int VERSION = 1;

    public AudioDbHelper(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS audio (id INTEGER PRIMARY KEY, name TEXT, type_name TEXT, "
                + "url TEXT, path TEXT, used INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
