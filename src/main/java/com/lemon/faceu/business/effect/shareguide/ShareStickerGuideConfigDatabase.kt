/*
 * Room database with a single ConfigItemData table, schema version 1, reached through getDao.
 */
package com.lemon.faceu.business.effect.shareguide

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase

@Database(entities = [(ConfigItemData::class)], version = 1)
abstract class ShareStickerGuideConfigDatabase:RoomDatabase() {
    abstract fun getDao(): ShareStickerGuideDao
}
