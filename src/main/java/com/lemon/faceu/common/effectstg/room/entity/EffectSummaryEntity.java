/*
 * Holds a reduced set of effect columns: the _effectId key plus displayName, iconUrl, md5, isAr,
 * zipRelUrl and type. It uses the same field names as EffectEntity except type, which EffectEntity
 * calls _type. Setters store values as given, and getters read them through ListUtils nonNull
 * helpers, so null fields are handled the same way in both classes.
 */
package com.lemon.faceu.common.effectstg.room.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.PrimaryKey;

import com.lemon.faceu.common.room.utils.ListUtils;

public class EffectSummaryEntity {
    @ColumnInfo
    @PrimaryKey
    protected Long _effectId;
    @ColumnInfo
    protected String displayName;
    @ColumnInfo
    protected String iconUrl;
    @ColumnInfo
    protected String md5;
    @ColumnInfo
    protected Boolean isAr;
    @ColumnInfo
    protected String zipRelUrl;
    @ColumnInfo
    protected Integer type;

    public EffectSummaryEntity() {
    }

    public Long get_effectId() {
        return ListUtils.nonNullLong(this._effectId);
    }

    public void set_effectId(Long _effectId) {
        this._effectId = _effectId;
    }

    public String getDisplayName() {
        return ListUtils.nonNullString(this.displayName);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIconUrl() {
        return ListUtils.nonNullString(this.iconUrl);
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getMd5() {
        return ListUtils.nonNullString(this.md5);
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getZipRelUrl() {
        return ListUtils.nonNullString(this.zipRelUrl);
    }

    public void setZipRelUrl(String zipRelUrl) {
        this.zipRelUrl = zipRelUrl;
    }

    /**
     * Returns a boxed Boolean through nonNullBoolean; setAr pairs with the field isAr and stores
     * null as given.
     */
    public Boolean isAr() {
        return ListUtils.nonNullBoolean(this.isAr);
    }

    public void setAr(Boolean ar) {
        this.isAr = ar;
    }

    public Integer getType() {
        return ListUtils.nonNullInteger(this.type);
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
