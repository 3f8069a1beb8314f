/*
 * Room database at schema version 3 holding the ShareConfig and UserClick tables, handing out one
 * DAO for each.
 */
package com.lemon.faceu.common.shareconfigstg

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase

@Database(entities = [(ShareConfig::class),(UserClick::class)], version = 3, exportSchema = false)
abstract class ShareConfigDatabase : RoomDatabase() {
    abstract fun getShareConfigDao():ShareConfigDao
    abstract fun getUserClickDao():UserClickDao
}
