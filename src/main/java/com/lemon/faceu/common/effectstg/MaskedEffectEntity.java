/*
 * Room entity over EffectSummaryEntity that records, in an ignored bitmask, which fields were set
 * through its setters. getDatabaseContentValues() then builds ContentValues holding just those
 * columns, for a partial update or insert. Several columns are fed from inherited fields under
 * other names, such as has_shown from isAr and effect_version from getType.
 */
package com.lemon.faceu.common.effectstg;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.content.ContentValues;

import com.lemon.faceu.common.effectstg.room.entity.EffectSummaryEntity;

@Entity
public class MaskedEffectEntity extends EffectSummaryEntity {
    /** The column the dirty-effect names are read from. */
    public static final String BASE_INFO_WITHOUT_FILES = "unzip_url";

    /**
     * Starts at 0 and only gains bits, since nothing in this class clears it. A column stays
     * selected once its setter has run.
     */
    @Ignore
    private long mBitMask = 0;

    @Ignore
    public ContentValues getDatabaseContentValues() {
        return getDatabaseContentValues(mBitMask);
    }

    /**
     * Each set bit adds one column; for example, after setEffectId and setHasShown the mask is
     * 0x21, and the result holds only id and has_shown. A bitmask passed in directly ignores which
     * setters were called.
     */
    @Ignore
    public ContentValues getDatabaseContentValues(long bitmask) {
        ContentValues values = new ContentValues();

        // Bit-to-column mapping: 0x1 id, 0x2 btn_title, 0x4 btn_title_color, 0x8 btn_bg_color, 0x10
        // material_file, 0x20 has_shown, 0x40 effect_version.
        if ((bitmask & 0x1) > 0) {
            values.put("id", get_effectId());
        }

        if ((bitmask & 0x2) > 0) {
            values.put("btn_title", getDisplayName());
        }

        // Bit 0x4 writes this column; btn_bg_color below has its own bit.
        if ((bitmask & 0x4) > 0) {
            values.put("btn_title_color", getIconUrl());
        }

        if ((bitmask & 0x8) > 0) {
            values.put("btn_bg_color", getMd5());
        }

        if ((bitmask & 0x10) > 0) {
            values.put("material_file", getZipRelUrl());
        }

        if ((bitmask & 0x20) > 0) {
            values.put("has_shown", isHasShown() ? 1 : 0);
        }

        if ((bitmask & 0x40) > 0) {
            values.put("effect_version", getType());
        }

        return values;
    }

    @Ignore
    public long getEffectId() {
        return super.get_effectId();
    }

    @Ignore
    public void setEffectId(long effectId) {
        this.mBitMask |= 0x1;
        super.set_effectId(effectId);
    }

    @Override
    public void setDisplayName(String displayName) {
        this.mBitMask |= 0x2;
        super.setDisplayName(displayName);
    }

    @Override
    public void setMd5(String md5) {
        this.mBitMask |= 0x8;
        super.setMd5(md5);
    }

    @Override
    public void setIconUrl(String itemTitleColor) {
        this.mBitMask |= 0x4;
        super.setIconUrl(itemTitleColor);
    }

    @Override
    public void setZipRelUrl(String zipRelUrl) {
        this.mBitMask |= 0x10;
        super.setZipRelUrl(zipRelUrl);
    }

    @Ignore
    public boolean isHasShown() {
        return super.isAr();
    }

    @Ignore
    public void setHasShown(boolean hasShown) {
        this.mBitMask |= 0x20;
        super.setAr(hasShown);
    }

    @Ignore
    public int getEffectVersion() {
        return super.getType();
    }

    @Ignore
    public void setEffectVersion(int effectVersion) {
        this.mBitMask |= 0x40;
        super.setType(effectVersion);
    }
}
