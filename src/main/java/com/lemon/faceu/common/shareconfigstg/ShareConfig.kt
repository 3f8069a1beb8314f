/*
 * Defines the Room row of the ShareConfig table, keyed by resource_id, that ShareConfigDao reads
 * and writes; equals, hashCode and toString are written out over all four columns.
 */
package com.lemon.faceu.common.shareconfigstg

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey

@Entity
data class ShareConfig(
        @ColumnInfo
        @PrimaryKey
        var resource_id: Long = 0,
        @ColumnInfo
        var tips: String? = null,
        @ColumnInfo
        var _is_show_icon : Boolean? = false,
        @ColumnInfo
        var topic: String? = ""
) {
    /**
     * Room ignores this no-argument constructor; it builds a row with resource_id 0 and the other
     * defaults.
     */
    @Ignore
    constructor() : this(0)

    override fun toString(): String {
        return "ShareConfig(resource_id=$resource_id, tips=$tips, _is_show_icon=$_is_show_icon,topic = $topic)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShareConfig) return false

        if (resource_id != other.resource_id) return false
        if (tips != other.tips) return false
        if (_is_show_icon != other._is_show_icon) return false
        if (topic != other.topic) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the four fields with multiplier 31, a null field counting as 0, so rows that are
        // equal by equals hash alike.
        var result = resource_id.hashCode()
        result = 31 * result + (tips?.hashCode() ?: 0)
        result = 31 * result + (_is_show_icon?.hashCode() ?: 0)
        result = 31 * result + (topic?.hashCode() ?: 0)
        return result
    }
}
