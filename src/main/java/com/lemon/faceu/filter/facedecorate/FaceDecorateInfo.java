/*
 * Holds one face-shaping configuration, which is a row id, a base level and twelve per-feature
 * levels, and moves it between an SQLite row and ContentValues. Each setter records its field in
 * mBitMask, so getDatabaseContentValues() writes only the fields changed since construction, while
 * passing an explicit mask writes any chosen set. setLevel, getLevel and getAdjustedLevel route an
 * asset id to one field, so the id numbers must stay in step across those switches and
 * getDefaultLevel. convertFrom fills the fields from a cursor without touching the mask.
 */
package com.lemon.faceu.filter.facedecorate;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.sdk.exceptions.CursorConvertException;

public class FaceDecorateInfo {
    /**
     * Dirty-field mask. Bit 0x1 is the id, 0x2 the base level, then one bit per feature up to
     * 0x2000 for smile on lips, matching the checks in getDatabaseContentValues(long).
     */
    private long mBitMask = 0;
    /**
     * Stays -1 until a constructor gives an id or one is read from a cursor.
     */
    private long mId = -1;

    /**
     * Starts at 50 for the no-argument constructor while every other level starts at 0; the
     * two-argument constructor overrides it.
     */
    private int baseLevel = 50;
    private int eyeLevel = 0;
    private int faceLevel = 0;
    private int jawLevel = 0;
    private int noseLevel = 0;
    private int forHeadLevel = 0;
    private int canthusLevel = 0;
    private int cutFaceLevel = 0;
    /**
     * Unlike the fields above, these five are public. A direct write to one skips the mask bit its
     * setter would set, so getDatabaseContentValues() would leave that column out.
     */
    public int cheekBoneLevel = 0;
    public int mandibleLevel = 0;
    public int slenderNoseLevel = 0;
    public int mouthLevel = 0;
    public int smileOnLipsLevel = 0;

    /**
     * Read once when the class loads: 50 when the app location equals "vn" ignoring case,
     * otherwise 70. Only getDefaultLevel returns it, for asset id 10002.
     */
    private static final int defaultLevel = "vn".equalsIgnoreCase(AppSettings.getInstance().getLocation()) ? 50 : 70;

    public FaceDecorateInfo() {

    }

    /**
     * Sets every mask bit up to 0xFFFFFF, including 0x1 for the id, so a first save writes the id
     * and all fourteen columns. withDefault picks a base level of 50 or 0.
     */
    public FaceDecorateInfo(long id, boolean withDefault) {
        mId = id;
        baseLevel = withDefault ? 50 : 0;
        mBitMask = 0xFFFFFF;
    }

    /**
     * Copies the id and all levels but not the mask. The copy starts with mask 0, so
     * getDatabaseContentValues() on it is empty until a setter runs.
     */
    public FaceDecorateInfo(FaceDecorateInfo info) {
        mId = info.getId();
        baseLevel = info.getBaseLevel();
        eyeLevel = info.getEyeLevel();
        faceLevel = info.getFaceLevel();
        jawLevel = info.getJawLevel();
        noseLevel = info.getNoseLevel();
        forHeadLevel = info.getForHeadLevel();
        canthusLevel = info.getCanthusLevel();
        cutFaceLevel = info.getCutFaceLevel();
        cheekBoneLevel = info.getCheekBoneLevel();
        mandibleLevel = info.getMandibleLevel();
        slenderNoseLevel = info.getSlenderNoseLevel();
        mouthLevel = info.getMouthLevel();
        smileOnLipsLevel = info.getSmileOnLipsLevel();
    }

    /**
     * Reads the row the cursor is already positioned on, so the caller must move it first. Any
     * exception from the cursor calls is rethrown as CursorConvertException carrying the original
     * message.
     */
    public void convertFrom(Cursor cursor) throws CursorConvertException {
        try {
            // The mask is left as it was, so loaded values count as unchanged.
            mId = cursor.getLong(cursor.getColumnIndex("id"));
            baseLevel = cursor.getInt(cursor.getColumnIndex("base_level"));
            eyeLevel = cursor.getInt(cursor.getColumnIndex("eye_level"));
            faceLevel = cursor.getInt(cursor.getColumnIndex("face_level"));
            jawLevel = cursor.getInt(cursor.getColumnIndex("jaw_level"));
            noseLevel = cursor.getInt(cursor.getColumnIndex("nose_level"));
            forHeadLevel = cursor.getInt(cursor.getColumnIndex("for_head_level"));
            canthusLevel = cursor.getInt(cursor.getColumnIndex("canthus_level"));
            cutFaceLevel = cursor.getInt(cursor.getColumnIndex("cut_face_level"));
            cheekBoneLevel = cursor.getInt(cursor.getColumnIndex("cheek_bone_level"));
            mandibleLevel = cursor.getInt(cursor.getColumnIndex("mandible_level"));
            slenderNoseLevel = cursor.getInt(cursor.getColumnIndex("slender_nose_level"));
            mouthLevel = cursor.getInt(cursor.getColumnIndex("mouth_level"));
            smileOnLipsLevel = cursor.getInt(cursor.getColumnIndex("smile_on_lips_level"));
        } catch (Exception e) {
            throw new CursorConvertException("CursorConvertException on FaceDecorateInfo, " + e.getMessage());
        }
    }

    /**
     * Uses the dirty mask, so only fields set since construction are included.
     */
    public ContentValues getDatabaseContentValues() {
        return getDatabaseContentValues(mBitMask);
    }

    /**
     * Each set bit adds one column. For example, a mask of 0x6 (base and eye) yields exactly
     * base_level and eye_level. A mask of 0 yields an empty set, which FaceDecorateStorage.save
     * rejects.
     */
    public ContentValues getDatabaseContentValues(long update_bitmask) {
        ContentValues val = new ContentValues();

        if ((update_bitmask & 0x1) > 0) {
            val.put("id", getId());
        }

        if ((update_bitmask & 0x2) > 0) {
            val.put("base_level", getBaseLevel());
        }

        if ((update_bitmask & 0x4) > 0) {
            val.put("eye_level", getEyeLevel());
        }

        if ((update_bitmask & 0x8) > 0) {
            val.put("face_level", getFaceLevel());
        }

        if ((update_bitmask & 0x10) > 0) {
            val.put("jaw_level", getJawLevel());
        }

        if ((update_bitmask & 0x20) > 0) {
            val.put("nose_level", getNoseLevel());
        }

        if ((update_bitmask & 0x40) > 0) {
            val.put("for_head_level", getForHeadLevel());
        }

        if ((update_bitmask & 0x80) > 0) {
            val.put("canthus_level", getCanthusLevel());
        }

        if ((update_bitmask & 0x100) > 0) {
            val.put("cut_face_level", getCutFaceLevel());
        }
        if ((update_bitmask & 0x200) > 0) {
            val.put("cheek_bone_level", getCheekBoneLevel());
        }
        if ((update_bitmask & 0x400) > 0) {
            val.put("mandible_level", getMandibleLevel());
        }
        if ((update_bitmask & 0x800) > 0) {
            val.put("slender_nose_level", getSlenderNoseLevel());
        }
        if ((update_bitmask & 0x1000) > 0) {
            val.put("mouth_level", getMouthLevel());
        }
        if ((update_bitmask & 0x2000) > 0) {
            val.put("smile_on_lips_level", getSmileOnLipsLevel());
        }

        return val;
    }

    public long getId() {
        return mId;
    }


    /**
     * Each setter stores its value and sets its own mask bit. The bit stays set even if the value
     * is later put back to what it was.
     */
    public void setBaseLevel(int level) {
        this.baseLevel = level;
        mBitMask |= 0x2;
    }

    public int getBaseLevel() {
        return baseLevel;
    }

    public void setEyeLevel(int eyeLevel) {
        this.eyeLevel = eyeLevel;
        mBitMask |= 0x4;
    }

    public int getEyeLevel() {
        return eyeLevel;
    }

    public void setFaceLevel(int faceLevel) {
        this.faceLevel = faceLevel;
        mBitMask |= 0x8;
    }

    public int getFaceLevel() {
        return faceLevel;
    }

    public void setJawLevel(int jawLevel) {
        this.jawLevel = jawLevel;
        mBitMask |= 0x10;
    }

    public int getJawLevel() {
        return jawLevel;
    }

    public void setNoseLevel(int noseLevel) {
        this.noseLevel = noseLevel;
        mBitMask |= 0x20;
    }

    public int getNoseLevel() {
        return noseLevel;
    }

    public void setForHeadLevel(int forHeadLevel) {
        this.forHeadLevel = forHeadLevel;
        mBitMask |= 0x40;
    }

    public int getForHeadLevel() {
        return forHeadLevel;
    }

    public void setCanthusLevel(int canthusLevel) {
        this.canthusLevel = canthusLevel;
        mBitMask |= 0x80;
    }

    public int getCanthusLevel() {
        return canthusLevel;
    }

    public void setCutFaceLevel(int cutFaceLevel) {
        this.cutFaceLevel = cutFaceLevel;
        mBitMask |= 0x100;
    }

    public int getCutFaceLevel() {
        return cutFaceLevel;
    }

    public void setCheekBoneLevel(int cheekBoneLevel) {
        this.cheekBoneLevel = cheekBoneLevel;
        mBitMask |= 0x200;
    }

    public int getCheekBoneLevel() {
        return cheekBoneLevel;
    }

    public void setMandibleLevel(int mandibleLevel) {
        this.mandibleLevel = mandibleLevel;
        mBitMask |= 0x400;
    }

    public int getMandibleLevel() {
        return mandibleLevel;
    }

    public void setSlenderNoseLevel(int slenderNoseLevel) {
        this.slenderNoseLevel = slenderNoseLevel;
        mBitMask |= 0x800;
    }

    public int getSlenderNoseLevel() {
        return slenderNoseLevel;
    }

    public void setMouthLevel(int mouthLevel) {
        this.mouthLevel = mouthLevel;
        mBitMask |= 0x1000;
    }

    public int getMouthLevel() {
        return mouthLevel;
    }

    public void setSmileOnLipsLevel(int smileOnLipsLevel) {
        this.smileOnLipsLevel = smileOnLipsLevel;
        mBitMask |= 0x2000;
    }

    public int getSmileOnLipsLevel() {
        return smileOnLipsLevel;
    }

    public long getBitMask() {
        return mBitMask;
    }

    /**
     * Maps an asset id to a setter: 10001 is the base level, and 1 through 12 are the features in
     * mask-bit order. Any other id, including 10002, is ignored and leaves the mask unchanged.
     */
    public void setLevel(int asset_id, int level) {
        switch (asset_id) {
            case 10001: {
                setBaseLevel(level);
                break;
            }
            case 1: {
                setEyeLevel(level);
                break;
            }
            case 2: {
                setFaceLevel(level);
                break;
            }
            case 3: {
                setJawLevel(level);
                break;
            }
            case 4: {
                setNoseLevel(level);
                break;
            }
            case 5: {
                setForHeadLevel(level);
                break;
            }
            case 6: {
                setCanthusLevel(level);
                break;
            }
            case 7: {
                setCutFaceLevel(level);
                break;
            }
            case 8: {
                setCheekBoneLevel(level);
                break;
            }
            case 9: {
                setMandibleLevel(level);
                break;
            }
            case 10: {
                setSlenderNoseLevel(level);
                break;
            }
            case 11: {
                setMouthLevel(level);
                break;
            }
            case 12: {
                setSmileOnLipsLevel(level);
                break;
            }

            default:
                break;
        }
    }

    /**
     * 重置信息
     */
    public void reset(boolean withDefault) {
        // Going through the setters marks bits 0x2 to 0x2000 dirty, so a save after reset writes
        // every level column even where the value did not change.
        setBaseLevel(withDefault ? 50 : 0);
        setFaceLevel(0);
        setCutFaceLevel(0);
        setEyeLevel(0);
        setNoseLevel(0);
        setJawLevel(0);
        setForHeadLevel(0);
        setCanthusLevel(0);
        setCheekBoneLevel(0);
        setMandibleLevel(0);
        setSlenderNoseLevel(0);
        setMouthLevel(0);
        setSmileOnLipsLevel(0);
    }

    /**
     * Returns the raw stored value, using the same id mapping as setLevel. Unknown ids give 0,
     * which cannot be told apart from a stored 0.
     */
    public int getLevel(int asset_id) {
        switch (asset_id) {
            case 10001: {
                return getBaseLevel();
            }
            case 1: {
                return getEyeLevel();
            }

            case 2: {
                return getFaceLevel();
            }

            case 3: {
                return getJawLevel();
            }

            case 4: {
                return getNoseLevel();
            }

            case 5: {
                return getForHeadLevel();
            }

            case 6: {
                return getCanthusLevel();
            }

            case 7: {
                return getCutFaceLevel();
            }
            case 8: {
                return getCheekBoneLevel();
            }
            case 9: {
                return getMandibleLevel();
            }
            case 10: {
                return getSlenderNoseLevel();
            }
            case 11: {
                return getMouthLevel();
            }
            case 12: {
                return getSmileOnLipsLevel();
            }
            default:
                break;
        }

        return 0;
    }

    /**
     * 该数据是否为默认配置
     */
    public boolean isDefault(boolean withDefault) {
        // withDefault selects which base level counts as default, 50 or 0, matching reset and the
        // two-argument constructor, and every feature level must be 0. For example, base 50 with
        // all features at 0 is default only when withDefault is true.
        return ((withDefault ? baseLevel == 50 : baseLevel == 0) && eyeLevel == 0 && faceLevel == 0 && jawLevel == 0 && noseLevel == 0 && forHeadLevel == 0 && canthusLevel == 0
            && cutFaceLevel == 0
            && cheekBoneLevel == 0
            && mandibleLevel == 0
            && slenderNoseLevel == 0
            && mouthLevel == 0
            && smileOnLipsLevel == 0);
    }

    /**
     * Shifts seven features by 50 (eye, jaw, nose, forehead, canthus, slender nose, mouth) and
     * returns the others raw. For example, an eye level of -20 yields 30, while a face level of
     * -20 stays -20. Unknown ids return 0.
     */
    public int getAdjustedLevel(int asset_id) {
        switch (asset_id) {
            case 10001:
                return getBaseLevel();
            case 1:
                return 50 + getEyeLevel();
            case 2:
                return getFaceLevel();
            case 3:
                return 50 + getJawLevel();
            case 4:
                return 50 + getNoseLevel();
            case 5:
                return 50 + getForHeadLevel();
            case 6:
                return 50 + getCanthusLevel();
            case 7:
                return getCutFaceLevel();
            case 8: {
                return getCheekBoneLevel();
            }
            case 9: {
                return getMandibleLevel();
            }
            case 10: {
                return 50 + getSlenderNoseLevel();
            }
            case 11: {
                return 50 + getMouthLevel();
            }
            case 12: {
                return getSmileOnLipsLevel();
            }

            default:
                break;
        }

        return 0;
    }

    /**
     * Static default per asset id: 50 for 10001, the location-based defaultLevel for 10002, and 0
     * for every feature and any unknown id.
     */
    public static int getDefaultLevel(int asset_id) {
        switch (asset_id) {
            case 10001:
                return 50;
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
            case 8: {
                return 0;
            }
            case 9: {
                return 0;
            }
            case 10: {
                return 0;
            }
            case 11: {
                return 0;
            }
            case 12: {
                return 0;
            }
            case 10002: {
                return defaultLevel;
            }

            default:
                break;
        }

        return 0;
    }
}
