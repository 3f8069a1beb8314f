/*
 * Holds nine integer body-shaping levels and a row id, and converts them to and from a SQLite row.
 * convertFrom fills the fields from a cursor and pushes each level to BodyEffectConfig, but only
 * for indexes whose string key is marked in BodyTabStorage. getDatabaseContentValues turns the
 * fields back into a ContentValues, filtered by mBitMask. setLevel and getLevel address the same
 * fields by index 0 to 8. In that index order 2 is long leg and 3 is thin leg, while in the mask
 * order thin leg comes first.
 */
package com.lemon.faceu.filter.body;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.filter.bodytab.BodyTabStorage;
import com.lemon.faceu.sdk.exceptions.CursorConvertException;

public class BodyLevelInfo {

    /**
     * Row key: written as the "id" column and used by the storage as its cache key.
     */
    private long mId = 0;

    /**
     * Index 0. Its default is 40, unlike the other levels, whose default is 0.
     */
    private int baseLevel = 0;
    private int smallHeadLevel = 0;    //缩小头部
    private int thinLegLevel = 0;   //瘦腿
    private int longLegLevel = 0;   //长腿
    private int thinWaistLevel = 0;    //细腰
    private int bigBreastLevel = 0; //丰胸
    private int bigHipLevel = 0; //丰臀
    private int thinArmLevel = 0; //瘦手臂
    private int swanNeckLevel = 0; //天鹅颈
    /**
     * One bit per column: 1 id, 2 base, 4 small head, 8 thin leg, 16 long leg, 32 thin waist, 64
     * big breast, 128 big hip, 256 thin arm, 512 swan neck. It starts with all of these bits set
     * and is only ever ORed or copied, so every column is always put.
     */
    private long mBitMask = 0xFFFFFF;

    BodyLevelInfo(long id) {
        this.mId = id;
    }

    /**
     * Copies every field, including id and mask; BodyLevelStorage uses it to clone instances for
     * its cache.
     */
    BodyLevelInfo(BodyLevelInfo info) {
        baseLevel = info.getBaseLevel();
        smallHeadLevel = info.getSmallHeadLevel();
        thinLegLevel = info.getThinLegLevel();
        longLegLevel = info.getLongLegLevel();
        thinWaistLevel = info.getThinWaistLevel();
        bigBreastLevel = info.getBigBreastLevel();
        bigHipLevel = info.getBigHipLevel();
        thinArmLevel = info.getThinArmLevel();
        swanNeckLevel = info.getSwanNeckLevel();
        mId = info.getId();
        mBitMask = info.getBitMask();
    }

    /**
     * Gives id 0, which getById then overwrites from the cursor.
     */
    public BodyLevelInfo() {
        this(0);
    }

    /**
     * Assigns the fields directly, not through the setters, so the mask is left as it was.
     */
    void convertFrom(Cursor cursor) throws CursorConvertException {
        try {
            mId = cursor.getLong(cursor.getColumnIndex("id"));
            baseLevel = cursor.getInt(cursor.getColumnIndex("base_level"));
            smallHeadLevel = cursor.getInt(cursor.getColumnIndex("small_head_level"));
            thinLegLevel = cursor.getInt(cursor.getColumnIndex("thin_leg_level"));
            longLegLevel = cursor.getInt(cursor.getColumnIndex("long_leg_level"));
            thinWaistLevel = cursor.getInt(cursor.getColumnIndex("thin_waist_level"));
            bigBreastLevel = cursor.getInt(cursor.getColumnIndex("big_breast_level"));
            bigHipLevel = cursor.getInt(cursor.getColumnIndex("big_hip_level"));
            thinArmLevel = cursor.getInt(cursor.getColumnIndex("thin_arm_level"));
            swanNeckLevel = cursor.getInt(cursor.getColumnIndex("swan_neck_level"));
            // Pushes to the effect config in index order, so thin leg goes with index 3 and long
            // leg with index 2, matching setLevel. For example, a row with thin_leg_level 30 calls
            // setValueByIndex(3, 30) only if key "3" is marked.
            applyLevel(0, baseLevel);
            applyLevel(1, smallHeadLevel);
            applyLevel(3, thinLegLevel);
            applyLevel(2, longLegLevel);
            applyLevel(4, thinWaistLevel);
            applyLevel(5, bigBreastLevel);
            applyLevel(6, bigHipLevel);
            applyLevel(7, thinArmLevel);
            applyLevel(8, swanNeckLevel);
        } catch (Exception e) {
            // Any failure is rethrown as CursorConvertException, including a missing column or a
            // bad read. In that case the fields read before the failure stay updated.
            throw new CursorConvertException("CursorConvertException on FaceDecorateInfo, " + e.getMessage());
        }
    }

    /**
     * Uses the instance's own mask to choose which columns to emit.
     */
    ContentValues getDatabaseContentValues() {
        return getDatabaseContentValues(mBitMask);
    }

    private ContentValues getDatabaseContentValues(long bitMask) {
        ContentValues values = new ContentValues();
        // A column is included when its mask bit is non-zero. For example, a mask of 6 gives only
        // base_level and small_head_level.
        if ((1L & bitMask) > 0L) {
            values.put("id", getId());
        }
        if ((2L & bitMask) > 0L) {
            values.put("base_level", getBaseLevel());
        }
        if ((4L & bitMask) > 0L) {
            values.put("small_head_level", getSmallHeadLevel());
        }
        if ((8L & bitMask) > 0L) {
            values.put("thin_leg_level", getThinLegLevel());
        }
        if ((16L & bitMask) > 0L) {
            values.put("long_leg_level", getLongLegLevel());
        }
        if ((32L & bitMask) > 0L) {
            values.put("thin_waist_level", getThinWaistLevel());
        }
        if ((64L & bitMask) > 0L) {
            values.put("big_breast_level", getBigBreastLevel());
        }
        if ((128L & bitMask) > 0L) {
            values.put("big_hip_level", getBigHipLevel());
        }
        if ((256L & bitMask) > 0L) {
            values.put("thin_arm_level", getThinArmLevel());
        }
        // The int 512 is widened to long, so this behaves the same as 512L.
        if ((512 & bitMask) > 0L) {
            values.put("swan_neck_level", getSwanNeckLevel());
        }
        return values;
    }

    public long getId() {
        return mId;
    }

    /**
     * Each private setter also ORs in its column's bit. The only ways to reach the setters are
     * setLevel, resetLevels and setDefaultLevels.
     */
    private void setBaseLevel(int baseLevel) {
        this.baseLevel = baseLevel;
        mBitMask |= 2L;
    }

    public int getBaseLevel() {
        return baseLevel;
    }

    private void setSmallHeadLevel(int smallHeadLevel) {
        this.smallHeadLevel = smallHeadLevel;
        mBitMask |= 4L;
    }

    public int getSmallHeadLevel() {
        return smallHeadLevel;
    }

    private void setThinLegLevel(int thinLegLevel) {
        this.thinLegLevel = thinLegLevel;
        mBitMask |= 8L;
    }

    public int getThinLegLevel() {
        return thinLegLevel;
    }

    private void setLongLegLevel(int longLegLevel) {
        this.longLegLevel = longLegLevel;
        mBitMask |= 16L;
    }

    public int getLongLegLevel() {
        return longLegLevel;
    }

    private void setThinWaistLevel(int thinWaistLevel) {
        this.thinWaistLevel = thinWaistLevel;
        mBitMask |= 32L;
    }

    public int getThinWaistLevel() {
        return thinWaistLevel;
    }

    private void setBigBreastLevel(int bigBreastLevel) {
        this.bigBreastLevel = bigBreastLevel;
        mBitMask |= 64L;
    }

    public int getBigBreastLevel() {
        return bigBreastLevel;
    }

    private void setBigHipLevel(int bigHipLevel) {
        this.bigHipLevel = bigHipLevel;
        mBitMask |= 128L;
    }

    public int getBigHipLevel() {
        return bigHipLevel;
    }

    private void setThinArmLevel(int thinArmLevel) {
        this.thinArmLevel = thinArmLevel;
        mBitMask |= 256L;
    }

    public int getThinArmLevel() {
        return thinArmLevel;
    }

    private void setSwanNeckLevel(int swanNeckLevel) {
        this.swanNeckLevel = swanNeckLevel;
        mBitMask |= 512L;
    }

    public int getSwanNeckLevel() {
        return swanNeckLevel;
    }

    public long getBitMask() {
        return mBitMask;
    }

    // level index: 0 base, 1 small head, 2 long leg, 3 thin leg, 4 thin waist,
    // 5 big breast, 6 big hip, 7 thin arm, 8 swan neck
    public void setLevel(int level, int progress) {
        // An index outside 0 to 8 matches no case and changes nothing.
        switch (level) {
            case 0:
                setBaseLevel(progress);
                break;
            case 1:
                setSmallHeadLevel(progress);
                break;
            case 2:
                setLongLegLevel(progress);
                break;
            case 3:
                setThinLegLevel(progress);
                break;
            case 4:
                setThinWaistLevel(progress);
                break;
            case 5:
                setBigBreastLevel(progress);
                break;
            case 6:
                setBigHipLevel(progress);
                break;
            case 7:
                setThinArmLevel(progress);
                break;
            case 8:
                setSwanNeckLevel(progress);
                break;
        }
    }

    /**
     * An unknown index returns 0, which cannot be told apart from a real zero level.
     */
    public int getLevel(int level) {
        int levelVal = 0;
        switch (level) {
            case 0:
                levelVal = getBaseLevel();
                break;
            case 1:
                levelVal = getSmallHeadLevel();
                break;
            case 2:
                levelVal = getLongLegLevel();
                break;
            case 3:
                levelVal = getThinLegLevel();
                break;
            case 4:
                levelVal = getThinWaistLevel();
                break;
            case 5:
                levelVal = getBigBreastLevel();
                break;
            case 6:
                levelVal = getBigHipLevel();
                break;
            case 7:
                levelVal = getThinArmLevel();
                break;
            case 8:
                levelVal = getSwanNeckLevel();
                break;
        }
        return levelVal;
    }

    /**
     * Matches the values set by setDefaultLevels and returned by getDefaultLevel: base 40, every
     * other level 0.
     */
    public boolean isDefaultLevel() {
        return baseLevel == 40 &&
                smallHeadLevel == 0 &&
                thinLegLevel == 0 &&
                longLegLevel == 0 &&
                thinWaistLevel == 0 &&
                bigBreastLevel == 0 &&
                bigHipLevel == 0 &&
                thinArmLevel == 0 &&
                swanNeckLevel == 0;
    }

    /**
     * Differs from isDefaultLevel only in requiring base to be 0 instead of 40.
     */
    public boolean isAllZero() {
        return baseLevel == 0 &&
                smallHeadLevel == 0 &&
                thinLegLevel == 0 &&
                longLegLevel == 0 &&
                thinWaistLevel == 0 &&
                bigBreastLevel == 0 &&
                bigHipLevel == 0 &&
                thinArmLevel == 0 &&
                swanNeckLevel == 0;
    }

    /**
     * Goes through the setters so every column bit is marked as well.
     */
    public void resetLevels() {
        this.setBaseLevel(0);
        this.setSmallHeadLevel(0);
        this.setThinLegLevel(0);
        this.setLongLegLevel(0);
        this.setThinWaistLevel(0);
        this.setBigBreastLevel(0);
        this.setBigHipLevel(0);
        this.setThinArmLevel(0);
        this.setSwanNeckLevel(0);
    }

    /**
     * Leaves the state for which isDefaultLevel returns true.
     */
    public void setDefaultLevels() {
        this.setBaseLevel(40);
        this.setSmallHeadLevel(0);
        this.setThinLegLevel(0);
        this.setLongLegLevel(0);
        this.setThinWaistLevel(0);
        this.setBigBreastLevel(0);
        this.setBigHipLevel(0);
        this.setThinArmLevel(0);
        this.setSwanNeckLevel(0);
    }

    /**
     * smallHeadLevel is not checked, so this is also true when every level is zero.
     */
    public boolean isOnlyHeadLevelSet() {
        return baseLevel == 0 &&
                thinLegLevel == 0 &&
                longLegLevel == 0 &&
                thinWaistLevel == 0 &&
                bigBreastLevel == 0 &&
                bigHipLevel == 0 &&
                thinArmLevel == 0 &&
                swanNeckLevel == 0;
    }

    /**
     * The index is used as its decimal string key. For example, type 7 checks key "7" before
     * setting the thin arm value.
     */
    private void applyLevel(int type, int level) {
        if (BodyTabStorage.isKeyMarked(String.valueOf(type))) {
            BodyEffectConfig.setValueByIndex(type, level);
        }
    }

    /**
     * Only index 0 has a non-zero default; any other value, including an out-of-range one, yields
     * 0.
     */
    public static int getDefaultLevel(int type) {
        switch (type) {
            case 0:
                return 40;
            case 1:
                return 0;
            case 2:
                return 0;
            case 3:
                return 0;
            case 4:
                return 0;
            case 5:
                return 0;
            case 6:
                return 0;
            case 7:
                return 0;
            case 8:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Index 6 is the big hip level, whose deform name is Internal_Deform_UpliftHip.
     */
    public boolean isUpliftHipIndex(int type) {
        return type == 6;
    }

    /**
     * Maps a level index to its deform name string; an unknown index returns an empty string.
     */
    public String getDeformName(int type) {
        switch (type) {
            case 0:
                return "Internal_Deform_WholeBody";
            case 1:
                return "Internal_Deform_ShrinkHead";
            case 2:
                return "Internal_Deform_StretchLeg";
            case 3:
                return "Internal_Deform_SlimLeg";
            case 4:
                return "Internal_Deform_SlimWaist";
            case 5:
                return "Internal_Deform_EnlargeChest";
            case 6:
                return "Internal_Deform_UpliftHip";
            case 7:
                return "Internal_Deform_SlimArm";
            case 8:
                return "Internal_Deform_SqueezeShoulder";
            default:
                return "";
        }
    }
}
