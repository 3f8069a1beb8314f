/*
 * Holds one body-shaping session: the body type record, the per-feature levels and a shared level
 * store. The constructor loads adjustment flags for the category's filters into
 * AdjustRecordConfig. When persistent, it restores the saved type and the levels stored under id
 * 0; otherwise it starts from defaults that saveAdjustData never writes. applyEffect pushes the
 * levels into the effect engine as fractions, and separate static strings track the latest value
 * of each of the nine rows, set by row name or by index in BodyAdapter's 0 to 8 order.
 */
package com.lemon.faceu.filter.body;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.libfilter.R;
import com.lemon.pieffect.EffectEngineWrapper;

public class BodyEffectConfig {

    public static BodyEffectConfig defaultInstance;
    public static BodyEffectConfig currentInstance;

    private boolean persistent; //默认为false
    private FilterInfo filterInfo;
    private BodyTypeRecord typeRecord;
    private BodyLevelInfo adjustData;
    /**
     * Static, so the first instance creates the database-backed store and later instances reuse
     * it.
     */
    private static BodyLevelStorage effectStore;
    private boolean changed = false;

    public BodyEffectConfig(boolean persist, FilterCategory filterCategory) {
        this.persistent = persist;
        AdjustRecordConfig.getInstance().loadRecords(filterCategory.getFilterInfoList());
        if (effectStore == null) {
            effectStore = new BodyLevelStorage(new BodyLevelDbHelper(AppSettings.getInstance().getContext()), "body");
        }
        if (persistent) {
            typeRecord = BodyTypeRecord.load(true);
            // Id 0 holds the single persisted level set; if no row is stored, fresh defaults are
            // used.
            adjustData = effectStore.getById(0L);
            if (adjustData == null) {
                adjustData = new BodyLevelInfo();
            }
        } else {
            typeRecord = BodyTypeRecord.load(false);
            adjustData = new BodyLevelInfo();
        }
    }

    /**
     * Saves at once, but the type reaches storage only when the record was loaded as persistent.
     */
    public void setBodyType(int type) {
        typeRecord.bodyType = type;
        typeRecord.save();
    }

    public BodyTypeRecord getTypeRecord() {
        return typeRecord;
    }

    public BodyLevelInfo getAdjustData() {
        return adjustData;
    }

    /**
     * Saves the record passed in, not the typeRecord field.
     */
    public void saveTypeRecord(BodyTypeRecord typeRecord) {
        typeRecord.save();
    }

    /**
     * A non-persistent session keeps its levels in memory only.
     */
    public void saveAdjustData(BodyLevelInfo adjustData) {
        if (persistent) {
            effectStore.save(adjustData);
        }
    }

    public void setFilterInfo(FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    /**
     * Only body type 21 drives the engine; any other type leaves it unchanged. Each level is a
     * percentage, with 50 added on the hip uplift index. Example: a level of 30 sends 0.3f, or
     * 0.8f on that index.
     */
    public void applyEffect(EffectEngineWrapper beautyEngineWrapper, int bodyType) {
        switch (bodyType) {
            case 21:
                for (int i : Constants.getIndexArray()) {
                    int intensity = adjustData.getLevel(i);
                    if (adjustData.isUpliftHipIndex(i)) {
                        intensity += 50;
                    }
                    beautyEngineWrapper.setPercentage(adjustData.getDeformName(i), intensity / 100.0f);
                }
                break;
        }
    }

    /**
     * Latest value of each row as a string, which stays "200" until one of the setters below
     * changes it.
     */
    public static String thinBodyValue = "200";
    public static String smallHeadValue = "200";
    public static String longLegValue = "200";
    public static String thinLegValue = "200";
    public static String thinWaistValue = "200";
    public static String bigBreastValue = "200";
    public static String bigHipValue = "200";
    public static String thinArmValue = "200";
    public static String swanNeckValue = "200";

    /**
     * Compares against the localized row names, so it matches names built from the same string
     * resources that BodyAdapter uses. An unknown name changes nothing.
     */
    static void setValueByName(String displayName, int value) {
        if (AppSettings.getInstance().getContext().getString(R.string.thin_body).equals(displayName)) {
            thinBodyValue = Integer.toString(value);
        } else if (AppSettings.getInstance().getContext().getString(R.string.small_head).equals(displayName)) {
            smallHeadValue = Integer.toString(value);
        } else if (AppSettings.getInstance().getContext().getString(R.string.long_leg).equals(displayName)) {
            longLegValue = Integer.toString(value);
        } else if (AppSettings.getInstance().getContext().getString(R.string.thin_leg).equals(displayName)) {
            thinLegValue = Integer.toString(value);
        } else if (AppSettings.getInstance().getContext().getString(R.string.thin_waist).equals(displayName)) {
            thinWaistValue = Integer.toString(value);
        } else if (AppSettings.getInstance().getContext().getString(R.string.big_breast).equals(displayName)) {
            bigBreastValue = Integer.toString(value);
        } else if (AppSettings.getInstance().getContext().getString(R.string.big_hip).equals(displayName)) {
            bigHipValue = Integer.toString(value);
        } else if (AppSettings.getInstance().getContext().getString(R.string.thin_arm).equals(displayName)) {
            thinArmValue = Integer.toString(value);
        } else if (AppSettings.getInstance().getContext().getString(R.string.swan_neck).equals(displayName)) {
            swanNeckValue = Integer.toString(value);
        }
    }

    /**
     * The first argument is the row index from 0 to 8; any other index is ignored.
     */
    static void setValueByIndex(int value, int intensity) {
        switch (value) {
            case 0:
                thinBodyValue = Integer.toString(intensity);
                break;
            case 1:
                smallHeadValue = Integer.toString(intensity);
                break;
            case 2:
                longLegValue = Integer.toString(intensity);
                break;
            case 3:
                thinLegValue = Integer.toString(intensity);
                break;
            case 4:
                thinWaistValue = Integer.toString(intensity);
                break;
            case 5:
                bigBreastValue = Integer.toString(intensity);
                break;
            case 6:
                bigHipValue = Integer.toString(intensity);
                break;
            case 7:
                thinArmValue = Integer.toString(intensity);
                break;
            case 8:
                swanNeckValue = Integer.toString(intensity);
                break;
        }
    }

    /**
     * No shown code clears this flag, so once set it stays true for the instance.
     */
    public void markChanged() {
        changed = true;
    }

    public boolean isChanged() {
        return changed;
    }

}
