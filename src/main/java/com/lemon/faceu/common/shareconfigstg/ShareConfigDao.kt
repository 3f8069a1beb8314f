/*
 * Room access to the shareconfig table: clear it, read every row, insert many.
 */
package com.lemon.faceu.common.shareconfigstg

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query

@Dao
interface ShareConfigDao {
    @Query("DELETE FROM shareconfig")
    fun deleteAll()

    @Query("SELECT * FROM shareconfig")
    fun getAll() : List<ShareConfig>

    /**
     * An already stored resource_id makes this insert fail.
     */
    @Insert
    fun insertAll(favorites : List<ShareConfig>)
}
