/*
 * Keeps, for each filter resource id, a set of 0/1 flags that record which face-adjustment items
 * have been adjusted, plus one shared flag for index 10002, and stores them all as JSON in
 * KVSysConfigStorage. loadRecords first copies the older FaceDecorateAdjustRecord values into the
 * first filter's entry, once only. It then parses the stored v2 string and fills the map for every
 * filter it is given. setAdjustValue sets a flag and rewrites the whole store, isAdjusted reads a
 * flag, and getDisplayValue uses isAdjusted to choose between the fixed string "200" and a
 * formatted level. Until loadRecords runs the map is empty, so every listed index reads as not
 * adjusted.
 */
package com.lemon.faceu.filter.facedecorate;

import android.text.TextUtils;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.sdk.utils.Logger2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustRecordConfig {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile AdjustRecordConfig instance;
    /**
     * Keyed by filter resource id; getOrCreateRecord adds entries here even on reads, but only
     * saveRecords writes them to storage.
     */
    private HashMap<Long, AdjustRecord> records = new HashMap<>();
    /**
     * One flag for index 10002 that is shared by all filters; it is stored at the top level of the
     * JSON and not inside any item.
     */
    private int adjustSkin;

    /**
     * This class only ever writes 0 or 1 into these fields, but parseRecord can load any int, and
     * isAdjusted treats only exactly 1 as adjusted.
     */
    public class AdjustRecord {
        long id;
        int adjustBase;
        int adjustEye;
        int adjustFace;
        int adjustJaw;
        int adjustNose;
        int adjustForeHead;
        int adjustCanthus;
        int adjustCutFace;
        int adjustCheekbone;
        int adjustMandible;
        int adjustSlenderNose;
        int adjustMouth;
        int adjustSmileOnLips;
    }

    public static AdjustRecordConfig getInstance() {
        if (instance == null) {
            synchronized (AdjustRecordConfig.class) {
                if (instance == null) {
                    instance = new AdjustRecordConfig();
                }
            }
        }

        return instance;
    }

    private AdjustRecordConfig() {

    }

    /**
     * The sync flag is cleared before the copy, so the copy runs at most once even if a later step
     * throws. All thirteen values go onto the given filter's id and are saved at once, so the read
     * that follows in loadRecords finds them under allItemData.
     */
    void initRecordForFilter(FilterInfo filterInfo) {
        boolean needInit = KVSysConfigStorage.getInstance().getInt("sys_face_decorate_adjust_record_sync", 1) == 1;
        if (needInit) {
            KVSysConfigStorage.getInstance().setInt("sys_face_decorate_adjust_record_sync", 0);
            FaceDecorateAdjustRecord.AdjustRecord record = FaceDecorateAdjustRecord.getInstance().getAdjustRecord();
            AdjustRecord adjustRecord = new AdjustRecord();
            adjustRecord.id = filterInfo.getResourceId();
            adjustRecord.adjustBase = record.base;
            adjustRecord.adjustEye = record.eye;
            adjustRecord.adjustFace = record.face;
            adjustRecord.adjustJaw = record.jaw;
            adjustRecord.adjustNose = record.nose;
            adjustRecord.adjustForeHead = record.foreHead;
            adjustRecord.adjustCanthus = record.canthus;
            adjustRecord.adjustCutFace = record.cutFace;
            adjustRecord.adjustCheekbone = record.cheekbone;
            adjustRecord.adjustMandible = record.mandible;
            adjustRecord.adjustSlenderNose = record.slenderNose;
            adjustRecord.adjustMouth = record.mouth;
            adjustRecord.adjustSmileOnLips = record.smileOnLips;
            records.put(adjustRecord.id, adjustRecord);
            saveRecords();
        }
    }

    /**
     * A null or empty list skips everything, the one-time copy included. An empty stored string
     * leaves only the copied entry, if any. Otherwise each listed filter gets an entry that
     * replaces any existing one, filters absent from the JSON get all-zero records, and ids not in
     * the list are left as they are.
     */
    public void loadRecords(List<FilterInfo> allFilters) {
        if (allFilters == null || allFilters.isEmpty()) {
            return;
        }
        initRecordForFilter(allFilters.get(0));

        final String KEY_ADJUST_SKIN = "adjustSkin";
        final String KEY_ALL_ITEMS = "allItemData";
        String recordStr = KVSysConfigStorage.getInstance().getString("sys_face_decorate_adjust_record_v2", "");
        if (TextUtils.isEmpty(recordStr)) {
            Logger2.i("FaceAdjustRecordConfig", "empty record");
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(recordStr);
            adjustSkin = jsonObject.optInt(KEY_ADJUST_SKIN, 0);
            // allItemData is saved as a JSON string nested inside the outer object, so it is read
            // as a string and parsed a second time. saveRecords omits the key when the map is
            // empty; parsing "" then throws, and the catch below leaves per-filter entries
            // unloaded while adjustSkin has already been set.
            String allItemdata = jsonObject.optString(KEY_ALL_ITEMS, "");
            JSONObject itemsObject = new JSONObject(allItemdata);
            for (FilterInfo filterInfo : allFilters) {
                final long filterId = filterInfo.getResourceId();
                final String json = itemsObject.optString(String.valueOf(filterId), "");
                records.put(filterId, parseRecord(filterId, json));
            }
        } catch (JSONException e) {
            Logger2.e("FaceAdjustRecordConfig", "init failed:%s", e.getMessage());
        }
    }

    /**
     * An unknown id gets an all-zero record that is put into the map but not saved; it reaches
     * storage only on the next saveRecords.
     */
    private AdjustRecord getOrCreateRecord(long id) {
        if (records.containsKey(id)) {
            return records.get(id);
        } else {
            AdjustRecord record = new AdjustRecord();
            record.id = id;
            records.put(id, record);
            return record;
        }
    }

    /**
     * Every call rewrites the skin flag and the full map, then flushes. With three records,
     * allItemData becomes a string holding three keys, one per id.
     */
    private void saveRecords() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adjustSkin", adjustSkin);
            JSONObject allItems = new JSONObject();
            int size = records.size();
            if (size > 0) {
                for (Map.Entry<Long, AdjustRecord> entry : records.entrySet()) {
                    allItems.put(entry.getKey().toString(), toJson(entry.getValue()));
                }

                jsonObject.put("allItemData", allItems.toString());
            }

            KVSysConfigStorage.getInstance().setString("sys_face_decorate_adjust_record_v2", jsonObject.toString());
            KVSysConfigStorage.getInstance().flush();
        } catch (JSONException e) {
            Logger2.e("FaceAdjustRecordConfig", "save data error:%s", e.getMessage());
        }
    }

    /**
     * "id" is written here, but parseRecord ignores it and takes the id from the map key instead.
     */
    private String toJson(final AdjustRecord record) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", record.id);
            jsonObject.put("adjustBase", record.adjustBase);
            jsonObject.put("adjustEye", record.adjustEye);
            jsonObject.put("adjustFace", record.adjustFace);
            jsonObject.put("adjustJaw", record.adjustJaw);
            jsonObject.put("adjustNose", record.adjustNose);
            jsonObject.put("adjustForeHead", record.adjustForeHead);
            jsonObject.put("adjustCanthus", record.adjustCanthus);
            jsonObject.put("adjustCutFace", record.adjustCutFace);
            jsonObject.put("adjustCheekbone", record.adjustCheekbone);
            jsonObject.put("adjustMandible", record.adjustMandible);
            jsonObject.put("adjustSlenderNose", record.adjustSlenderNose);
            jsonObject.put("adjustMouth", record.adjustMouth);
            jsonObject.put("adjustSmileOnLips", record.adjustSmileOnLips);
        } catch (JSONException e) {
            Logger2.e("FaceAdjustRecordConfig", "get json str error:%s", e.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * An empty string gives an all-zero record. Malformed JSON fails in the JSONObject constructor
     * before any field is set, so it also yields all zeros. A missing key defaults to 0 because
     * optInt does not throw.
     */
    private AdjustRecord parseRecord(final long filterId, final String json) {
        AdjustRecord record = new AdjustRecord();
        record.id = filterId;
        if (TextUtils.isEmpty(json)) {
            return record;
        }

        try {
            JSONObject object = new JSONObject(json);
            record.adjustBase = object.optInt("adjustBase", 0);
            record.adjustEye = object.optInt("adjustEye", 0);
            record.adjustFace = object.optInt("adjustFace", 0);
            record.adjustJaw = object.optInt("adjustJaw", 0);
            record.adjustNose = object.optInt("adjustNose", 0);
            record.adjustForeHead = object.optInt("adjustForeHead", 0);
            record.adjustCanthus = object.optInt("adjustCanthus", 0);
            record.adjustCutFace = object.optInt("adjustCutFace", 0);
            record.adjustCheekbone = object.optInt("adjustCheekbone", 0);
            record.adjustMandible = object.optInt("adjustMandible", 0);
            record.adjustSlenderNose = object.optInt("adjustSlenderNose", 0);
            record.adjustMouth = object.optInt("adjustMouth", 0);
            record.adjustSmileOnLips = object.optInt("adjustSmileOnLips", 0);
        } catch (JSONException e) {
            Logger2.e("FaceAdjustRecordConfig", "get item data from json str error:%s", e.getMessage());
        }

        return record;
    }

    /**
     * Flags are only ever set to 1 here, never cleared. Index 10002 changes only the shared skin
     * flag. Any other index, including one that matches no case, still creates a record for id,
     * and every call saves the whole store.
     */
    public void setAdjustValue(long id, int index) {
        if (index == 10002) {
            adjustSkin = 1;
        } else {
            AdjustRecord record = getOrCreateRecord(id);
            switch (index) {
                case 10001:
                    record.adjustBase = 1;
                    break;
                case 1:
                    record.adjustEye = 1;
                    break;
                case 2:
                    record.adjustFace = 1;
                    break;
                case 3:
                    record.adjustJaw = 1;
                    break;
                case 4:
                    record.adjustNose = 1;
                    break;
                case 5:
                    record.adjustForeHead = 1;
                    break;
                case 6:
                    record.adjustCanthus = 1;
                    break;
                case 7:
                    record.adjustCutFace = 1;
                    break;
                case 8:
                    record.adjustCheekbone = 1;
                    break;
                case 9:
                    record.adjustMandible = 1;
                    break;
                case 10:
                    record.adjustSlenderNose = 1;
                    break;
                case 11:
                    record.adjustMouth = 1;
                    break;
                case 12:
                    record.adjustSmileOnLips = 1;
                    break;
            }
        }

        saveRecords();
    }

    /**
     * This can insert an empty record for an id not seen before. For example, unseen id 42 with
     * index 3 creates a record whose adjustJaw is 0 and returns false, while index 99 returns true
     * through the default branch.
     */
    public boolean isAdjusted(long id, int index) {
        if (index == 10002) {
            return adjustSkin == 1;
        }

        AdjustRecord record = getOrCreateRecord(id);
        boolean hasAdjust = false;
        switch (index) {
            case 10001:
                hasAdjust = record.adjustBase == 1;
                break;
            case 1:
                hasAdjust = record.adjustEye == 1;
                break;
            case 2:
                hasAdjust = record.adjustFace == 1;
                break;
            case 3:
                hasAdjust = record.adjustJaw == 1;
                break;
            case 4:
                hasAdjust = record.adjustNose == 1;
                break;
            case 5:
                hasAdjust = record.adjustForeHead == 1;
                break;
            case 6:
                hasAdjust = record.adjustCanthus == 1;
                break;
            case 7:
                hasAdjust = record.adjustCutFace == 1;
                break;
            case 8:
                hasAdjust = record.adjustCheekbone == 1;
                break;
            case 9:
                hasAdjust = record.adjustMandible == 1;
                break;
            case 10:
                hasAdjust = record.adjustSlenderNose == 1;
                break;
            case 11:
                hasAdjust = record.adjustMouth == 1;
                break;
            case 12:
                hasAdjust = record.adjustSmileOnLips == 1;
                break;
            default:
                // Unknown types count as adjusted
                hasAdjust = true;
                break;
        }

        return hasAdjust;
    }

    /**
     * Records are looked up by faceDecorateInfo.getId(). Only index 10002 uses the progress
     * argument; every other type reads its level from faceDecorateInfo and ignores progress. An
     * unlisted type passes the isAdjusted check through that method's default branch, then returns
     * "200" from the default here.
     */
    public String getDisplayValue(int progress, FaceDecorateInfo faceDecorateInfo, int type) {
        float levelValue;
        if (faceDecorateInfo == null) {
            return "200";
        }
        if (!isAdjusted(faceDecorateInfo.getId(), type)) {
            return "200";
        }
        switch (type) {
            case 10002:
                levelValue = progress / 100f;
                break;
            case 10001:
                levelValue = faceDecorateInfo.getBaseLevel() / 100f;
                break;
            case 1:
                levelValue = faceDecorateInfo.getEyeLevel() / 100f;
                break;
            case 2:
                levelValue = faceDecorateInfo.getFaceLevel() / 100f;
                break;
            case 3:
                levelValue = faceDecorateInfo.getJawLevel() / 100f;
                break;
            case 4:
                levelValue = faceDecorateInfo.getNoseLevel() / 100f;
                break;
            case 5:
                levelValue = faceDecorateInfo.getForHeadLevel() / 100f;
                break;
            case 6:
                levelValue = faceDecorateInfo.getCanthusLevel() / 100f;
                break;
            case 7:
                levelValue = faceDecorateInfo.getCutFaceLevel() / 100f;
                break;
            case 8:
                levelValue = faceDecorateInfo.getCheekBoneLevel() / 100f;
                break;
            case 9:
                levelValue = faceDecorateInfo.getMandibleLevel() / 100f;
                break;
            case 10:
                levelValue = faceDecorateInfo.getSlenderNoseLevel() / 100f;
                break;
            case 11:
                levelValue = faceDecorateInfo.getMouthLevel() / 100f;
                break;
            case 12:
                levelValue = faceDecorateInfo.getSmileOnLipsLevel() / 100f;
                break;
            default:
                return "200";
        }

        // Two fixed decimals: 75 gives "0.75", 150 gives "1.50", -30 gives "-0.30", in every locale.
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(levelValue);
    }
}
