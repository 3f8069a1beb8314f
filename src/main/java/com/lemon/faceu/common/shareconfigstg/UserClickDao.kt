/*
 * Room DAO for the `user_click` table: reads all rows, inserts a list, and updates one row matched
 * by primary key. Plain `@Insert` aborts on a duplicate key, and `ShareConfigStorage` catches the
 * resulting exception.
 */
package com.lemon.faceu.common.shareconfigstg

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface UserClickDao {

    @Query("SELECT * FROM user_click")
    fun getUserClicks(): List<UserClick>

    @Insert
    fun insertUserClicks(insertList: List<UserClick>)

    @Update
    fun updateUserClick(userClick: UserClick)
}
