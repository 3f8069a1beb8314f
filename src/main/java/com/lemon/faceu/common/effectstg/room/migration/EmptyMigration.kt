/*
 * Lets the schema step from startVersion to endVersion while changing nothing in the database.
 */
package com.lemon.faceu.common.effectstg.room.migration

import android.arch.persistence.db.SupportSQLiteDatabase

class EmptyMigration(startVersion: Int, endVersion: Int) : EffectBaseMigration(startVersion, endVersion) {
    override fun onMigrate(database: SupportSQLiteDatabase) {
        //do nothing
    }

}
