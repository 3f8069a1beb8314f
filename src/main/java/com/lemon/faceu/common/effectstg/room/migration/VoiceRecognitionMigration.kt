/*
 * Adds a single TEXT column, isVoiceRecognition, through addEffectColumn when migrating between
 * the given versions.
 */
package com.lemon.faceu.common.effectstg.room.migration

import android.arch.persistence.db.SupportSQLiteDatabase

class VoiceRecognitionMigration(startVersion: Int, endVersion: Int) : EffectBaseMigration(startVersion, endVersion) {
    override fun onMigrate(database: SupportSQLiteDatabase) {
        addEffectColumn(database, "isVoiceRecognition", "TEXT")
    }
}
