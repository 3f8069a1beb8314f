/*
 * Adds the field_forbid_scene TEXT column, then fills it, on every row of the effect table whose
 * field_is_game is 1, with the scenes 2 and 3 encoded by JsonListConverters.
 */
package com.lemon.faceu.common.effectstg.room.migration

import android.arch.persistence.db.SupportSQLiteDatabase
import com.lemon.faceu.common.effectstg.room.converter.JsonListConverters

class GameFieldMigration(startVersion: Int, endVersion: Int) : EffectBaseMigration(startVersion, endVersion) {
    override fun onMigrate(database: SupportSQLiteDatabase) {
        addEffectColumn(database, "field_forbid_scene", "TEXT")
        val forbidScene = listOf(2, 3)
        // The encoded list is set inside single quotes in the SQL below, so it is stored as a TEXT
        // literal.
        val forbidSceneStr = JsonListConverters.toJsonIntList(forbidScene)
        // Store the forbidden scenes on every game effect
        database.execSQL(String.format("UPDATE %s SET %s = '%s' WHERE %s",
                "effect", "field_forbid_scene", forbidSceneStr, String.format("%s = %s", "field_is_game", 1)))
    }

}
