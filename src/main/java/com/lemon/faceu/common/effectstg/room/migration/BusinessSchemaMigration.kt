/*
 * Adds two TEXT columns, business_schema and business_text, through the base class's
 * addEffectColumn when migrating between the given versions.
 */
package com.lemon.faceu.common.effectstg.room.migration

import android.arch.persistence.db.SupportSQLiteDatabase

class BusinessSchemaMigration(startVersion: Int, endVersion: Int) : EffectBaseMigration(startVersion, endVersion) {
    override fun onMigrate(database: SupportSQLiteDatabase) {
        addEffectColumn(database, "business_schema", "TEXT")
        addEffectColumn(database, "business_text", "TEXT")
    }
}
