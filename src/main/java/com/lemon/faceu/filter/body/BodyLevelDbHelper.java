package com.lemon.faceu.filter.body;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database (body_level.db) of the body reshape levels: table body, one row per body item with the
 * columns BodyLevelInfo reads and writes.
 */
public class BodyLevelDbHelper extends SQLiteOpenHelper {

    public BodyLevelDbHelper(Context context) {
        super(context, "body_level.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS body (id INTEGER PRIMARY KEY, base_level INTEGER, small_head_level INTEGER, "
                + "thin_leg_level INTEGER, long_leg_level INTEGER, thin_waist_level INTEGER, big_breast_level INTEGER, "
                + "big_hip_level INTEGER, thin_arm_level INTEGER, swan_neck_level INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
