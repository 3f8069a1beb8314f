/*
 * Room queries on the ConfigItemData table, named after the entity class: bulk insert, full read,
 * update by primary key, lookup and delete by effectId, and delete all.
 */
package com.lemon.faceu.business.effect.shareguide

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface ShareStickerGuideDao{
    @Insert
    fun insertItems(configList:List<ConfigItemData>)

    @Query("SELECT * FROM ConfigItemData")
    fun queryAllItems(): List<ConfigItemData>

    @Update
    fun updateItem(config: ConfigItemData)

    @Query("SELECT * FROM ConfigItemData WHERE effectId = :effectId")
    fun queryByEffectId(effectId:Long): ConfigItemData

    /**
     * Deleting an effectId with no row removes nothing.
     */
    @Query("DELETE FROM ConfigItemData WHERE effectId = :effectId")
    fun deleteByEffectId(effectId:Long)

    @Query("DELETE FROM ConfigItemData")
    fun deleteAll()
}
