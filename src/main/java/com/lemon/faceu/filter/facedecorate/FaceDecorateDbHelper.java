package com.lemon.faceu.filter.facedecorate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database (face_decorate.db) of the face reshape levels: table face_decorate, one row per face
 * type with the columns FaceDecorateInfo reads and writes.
 */
public class FaceDecorateDbHelper extends SQLiteOpenHelper {

    public FaceDecorateDbHelper(Context context) {
        super(context, "face_decorate.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS face_decorate (id INTEGER PRIMARY KEY, base_level INTEGER, eye_level INTEGER, "
                + "face_level INTEGER, jaw_level INTEGER, nose_level INTEGER, for_head_level INTEGER, canthus_level INTEGER, "
                + "cut_face_level INTEGER, cheek_bone_level INTEGER, mandible_level INTEGER, slender_nose_level INTEGER, "
                + "mouth_level INTEGER, smile_on_lips_level INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
