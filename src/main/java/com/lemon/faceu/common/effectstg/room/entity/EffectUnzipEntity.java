/*
 * Maps one effect id to an unzipUrl in a Room table, since @Entity marks the class and effectId is
 * its @PrimaryKey. Both fields are private and reached only through accessors, and the getters
 * read them through ListUtils nonNull helpers.
 */
package com.lemon.faceu.common.effectstg.room.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.lemon.faceu.common.room.utils.ListUtils;

@Entity
public class EffectUnzipEntity {
    @ColumnInfo
    @PrimaryKey
    private Long effectId;
    @ColumnInfo
    private String unzipUrl;

    public Long getEffectId() {
        return ListUtils.nonNullLong(this.effectId);
    }

    public void setEffectId(Long effectId) {
        this.effectId = effectId;
    }

    public String getUnzipUrl() {
        return ListUtils.nonNullString(this.unzipUrl);
    }

    public void setUnzipUrl(String unzipUrl) {
        this.unzipUrl = unzipUrl;
    }

}
