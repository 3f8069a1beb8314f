/*
 * Adds three text sticker columns through addEffectColumn, and first three business sticker
 * columns only when VersionConfig.businessStickerEnabled is true.
 */
package com.lemon.faceu.common.effectstg.room.migration

import android.arch.persistence.db.SupportSQLiteDatabase
import com.lemon.faceu.version.VersionConfig

class TextStickerMigration(startVersion: Int, endVersion: Int) : EffectBaseMigration(startVersion, endVersion) {
    override fun onMigrate(database: SupportSQLiteDatabase) {
        // With the flag off, this step adds no business columns, so the schema it leaves depends
        // on the flag.
        if (VersionConfig.businessStickerEnabled) {
            addEffectColumn(database, "business_sticker", "INTEGER")
            addEffectColumn(database, "business_deeplink", "TEXT")
            addEffectColumn(database, "business_resource_path", "TEXT")
        }
        addEffectColumn(database, "text_sticker", "INTEGER")
        addEffectColumn(database, "default_text", "TEXT")
        addEffectColumn(database, "text_limited", "INTEGER")
    }
}
