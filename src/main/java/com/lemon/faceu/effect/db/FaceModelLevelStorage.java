/*
 * Resolves a reshape level by face model name and keeps database hits in the inherited
 * string-keyed LRU cache. The holder class creates the single instance on first getInstance, and
 * its database helper opens "db_res". queryLevel reads one row from face_model_level_v2 and caches
 * the converted row under the name. cloneObject copies a cached entry through the FaceModelLevel
 * copy constructor.
 */
package com.lemon.faceu.effect.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.database.StringLruCache;
import com.lemon.faceu.sdk.utils.Logger2;

public class FaceModelLevelStorage extends StringLruCache {

    private EffectDatabaseHelper dbHelper = new EffectDatabaseHelper(AppSettings.getInstance().getContext(), "db_res");

    @Override
    protected Object cloneObject(Object o) {
        return copyLevel((FaceModelLevel) o);
    }

    public static FaceModelLevelStorage getInstance() {
        return InstanceHolder.instance;
    }

    // A stored preference wins, then the cached level, then the database row.
    public int getReshapeValue(String name, int defaultValue) {
        if (TextUtils.isEmpty(name)) {
            return defaultValue;
        }
        SharedPreferences shareReshape = AppSettings.getInstance().getContext().getSharedPreferences("FaceModelReshape", Context.MODE_PRIVATE);
        // Integer.MIN_VALUE marks a missing key, so a stored value of MIN_VALUE would itself be
        // treated as absent.
        int value = shareReshape.getInt(name, Integer.MIN_VALUE);
        if (value != Integer.MIN_VALUE) {
            return value;
        }

        FaceModelLevel reshapeLevel = (FaceModelLevel) get(name);
        if (reshapeLevel != null) {
            return reshapeLevel.getLevel();
        }
        reshapeLevel = queryLevel(name);
        if (reshapeLevel != null) {
            return reshapeLevel.getLevel();
        }
        return defaultValue;
    }

    private FaceModelLevel queryLevel(String name) {
        FaceModelLevel level = null;
        // Starts from the cached entry, so a query that finds no row returns that entry, which is
        // null on the path from getReshapeValue.
        level = (FaceModelLevel) get(name);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor dbData = null;
        try {
            dbData = db.query("face_model_level_v2", null
                    , "face_model_name=?"
                    , new String[]{name}, null, null, null, null);
            // Only the first matching row is converted and cached.
            if (dbData.moveToFirst()) {
                level = new FaceModelLevel();
                level.convertFrom(dbData);
                put(name, level);
            }
            return level;

        } catch (Exception e) {
            // Query or conversion failures are logged and turned into null, which makes
            // getReshapeValue fall back to defaultValue.
            Logger2.e("Defor11LevelStorage", "getMsgInfoByLocalId failed, " + e.getMessage());

        } finally {
            if (dbData != null) {
                dbData.close();
            }
        }
        return null;
    }


    protected FaceModelLevel copyLevel(FaceModelLevel other) {
        return new FaceModelLevel(other);
    }

    private static class InstanceHolder {
        private static FaceModelLevelStorage instance = new FaceModelLevelStorage();
    }
}
