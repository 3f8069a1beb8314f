/*
 * Room row in table user_click recording the last click time for each resource_id; equals,
 * hashCode and toString are written out over both columns.
 */
package com.lemon.faceu.common.shareconfigstg

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "user_click")
data class UserClick(
    @ColumnInfo
    @PrimaryKey
    var resource_id: Long = 0,
    @ColumnInfo
    var last_click_time: Long? = 0
) {
    /**
     * Room ignores this no-argument constructor; it gives resource_id 0 and last_click_time 0.
     */
    @Ignore
    constructor() : this(0)

    override fun toString(): String {
        return "UserClick(resource_id=$resource_id, last_click_time=$last_click_time)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserClick) return false

        if (resource_id != other.resource_id) return false
        if (last_click_time != other.last_click_time) return false

        return true
    }

    override fun hashCode(): Int {
        // Multiplies the id's hash by 31 and adds the time's hash, counting a null time as 0.
        var result = resource_id.hashCode()
        result = 31 * result + (last_click_time?.hashCode() ?: 0)
        return result
    }


}
