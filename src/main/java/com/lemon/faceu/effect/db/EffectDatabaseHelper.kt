/*
 * SQLite helper for the effect database at schema version 8; a fresh install creates only
 * face_model_level_v2, keyed by face model name. Upgrade steps are cumulative by old version, so a
 * version 6 database gets the table creation and both drops.
 */
package com.lemon.faceu.effect.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.lemon.faceu.common.database.dropTable

class EffectDatabaseHelper(context:Context, name: String) : SQLiteOpenHelper(context, name, null, VERSION) {
    companion object {
        const val VERSION = 8
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE if not exists face_model_level_v2(face_model_name text PRIMARY KEY,face_model_level integer)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 7) {
            db.execSQL("CREATE TABLE if not exists face_model_level_v2(face_model_name text PRIMARY KEY,face_model_level integer)")
        }
        // Databases from before version 8 lose the effects and inter_effects tables; onCreate
        // never creates them, so upgraded and new installs end with the same tables.
        if (oldVersion < 8) {
            //删除 effects 和 inter_effects 表
            db.dropTable("effects")
            db.dropTable("inter_effects")
        }
    }
}
