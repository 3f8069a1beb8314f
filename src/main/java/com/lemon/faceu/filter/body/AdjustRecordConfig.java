/*
 * Keeps, per filter resource id, nine flags recording which body-adjustment rows have been used,
 * and persists them as JSON in the key-value system config. loadRecords fills the in-memory map
 * from the stored string for the filters it is given. setAdjusted sets one flag and immediately
 * rewrites the whole map through saveRecords, while isAdjusted reads a flag and creates an
 * all-zero entry for an unknown id. Row positions 0 to 8 follow the order of the rows listed in
 * BodyAdapter. Until loadRecords has run for an id, that id reads as having no flags set.
 */
package com.lemon.faceu.filter.body;

import android.text.TextUtils;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustRecordConfig {

    /**
     * Keyed by filter resource id. Entries come from loadRecords or are created empty by
     * getOrCreateItem, and every entry is written back on each save.
     */
    private HashMap<Long, AdjustItem> itemMap = new HashMap<>();

    private volatile static AdjustRecordConfig instance = null;
    /**
     * A flag counts as set only when it equals 1. Zero is the default both for new items and for
     * keys missing from stored JSON, and the string constants are the JSON keys shared by toJson
     * and parseItem.
     */
    public class AdjustItem {
        //filterId
        public static final String V2_KV_FILTER_ID = "id";
        //调节base
        public static final String V2_KV_ADJUST_BASE = "adjustBase";
        //调节小头
        public static final String V2_KV_ADJUST_SMALL_HEAD = "adjustSmallHead";
        //调节瘦腿
        public static final String V2_KV_ADJUST_THIN_LEG = "adjustThinLeg";
        //调节长腿
        public static final String V2_KV_ADJUST_LONG_LEG = "adjustLongLeg";
        //调节瘦腰
        public static final String V2_KV_ADJUST_THIN_WAIST = "adjustThinWaist";
        //调节大胸
        public static final String V2_KV_ADJUST_BIG_BREAST = "adjustBigBreast";
        //调节大臀
        public static final String V2_KV_ADJUST_BIG_HIP = "adjustBigHip";
        //调节瘦臂
        public static final String V2_KV_ADJUST_THIN_ARM = "adjustThinArm";
        //调节天鹅颈
        public static final String V2_KV_ADJUST_SWAN_NECK = "adjustSwanNeck";

        //for key
        long id;

        //for value
        int base;
        int smallHead;
        int thinLeg;
        int longLeg;
        int thinWaist;
        int bigBreast;
        int bigHip;
        int thinArm;
        int swanNeck;

     }

    /**
     * The stored value is a JSON object whose "allItemData" field is itself a JSON string, mapping
     * each id to a further JSON string of flags.
     */
    public static final String KV_BODY_ADJUST_RECORD = "sys_body_adjust_record";
    /**
     * Double-checked locking on the class, together with the volatile field, means the constructor
     * runs at most once even if threads race on first use.
     */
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
     * A null or empty list returns before storage is read, leaving the map as it was. Each listed
     * id gets a freshly parsed item that replaces its map entry, and ids not in the list are left
     * untouched.
     */
    public void loadRecords(List<FilterInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        String faceAdjsutContent = KVSysConfigStorage.getInstance().getString(KV_BODY_ADJUST_RECORD, "");
        if (TextUtils.isEmpty(faceAdjsutContent)) {
            Logger2.i("FaceAdjustRecordConfig", "empty record");
            return;
        }
        try {
            JSONObject jObject = new JSONObject(faceAdjsutContent);
            // A missing "allItemData" yields an empty string, which the JSONObject constructor
            // rejects, so the catch below logs and nothing is loaded.
            String allItemData = jObject.optString("allItemData", "");
            JSONObject itemJObject = new JSONObject(allItemData);

            for (FilterInfo info: list) {
                long id = info.getResourceId();
                // An id with no stored entry gets an empty string, which parseItem turns into an
                // all-zero item.
                AdjustItem item = parseItem(id, itemJObject.optString(String.valueOf(id), ""));
                itemMap.put(id, item);
            }
        } catch (JSONException e) {
            Logger2.e("FaceAdjustRecordConfig", "init failed:%s", e.getMessage());
        }
    }

    /**
     * Unlike parseItem, this puts a new item into the map. Even the read path in isAdjusted
     * therefore grows the map, and the next save writes that id with all flags zero.
     */
    private AdjustItem getOrCreateItem(final long id) {
        if (itemMap.containsKey(id)) {
            return itemMap.get(id);
        } else {
            AdjustItem item = new AdjustItem();
            item.id = id;
            itemMap.put(id, item);
            return item;
        }
    }

    /**
     * 保存调节配置
     **/
    private void saveRecords() {
        try {
            JSONObject jObject = new JSONObject();
            JSONObject itemJObject = new JSONObject();

            // With an empty map the outer object has no "allItemData", so a later loadRecords logs
            // a parse error and loads nothing.
            if (itemMap.size() > 0) {
                Iterator<Map.Entry<Long, AdjustItem>> it = itemMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Long, AdjustItem> entry = it.next();
                    // Each item is stored as a string from toJson rather than as a nested object,
                    // which matches parseItem reading it back through optString.
                    itemJObject.put(entry.getKey().toString(), toJson(entry.getValue()));
                }
                jObject.put("allItemData", itemJObject.toString());
            }
            // The new string replaces the old record in full, and flush follows straight away.
            KVSysConfigStorage.getInstance().setString(KV_BODY_ADJUST_RECORD, jObject.toString());
            KVSysConfigStorage.getInstance().flush();
        } catch (JSONException e) {
            Logger2.e("FaceAdjustRecordConfig", "save data error:%s", e.getMessage());
        }
    }

    private String toJson(AdjustItem item) {
        JSONObject itemJObject = new JSONObject();
        try {
            itemJObject.put(AdjustItem.V2_KV_FILTER_ID, item.id);
            itemJObject.put(AdjustItem.V2_KV_ADJUST_BASE, item.base);
            itemJObject.put(AdjustItem.V2_KV_ADJUST_SMALL_HEAD, item.smallHead);
            itemJObject.put(AdjustItem.V2_KV_ADJUST_THIN_LEG, item.thinLeg);
            itemJObject.put(AdjustItem.V2_KV_ADJUST_LONG_LEG, item.longLeg);
            itemJObject.put(AdjustItem.V2_KV_ADJUST_THIN_WAIST, item.thinWaist);
            itemJObject.put(AdjustItem.V2_KV_ADJUST_BIG_BREAST, item.bigBreast);
            itemJObject.put(AdjustItem.V2_KV_ADJUST_BIG_HIP, item.bigHip);
            itemJObject.put(AdjustItem.V2_KV_ADJUST_THIN_ARM, item.thinArm);
            itemJObject.put(AdjustItem.V2_KV_ADJUST_SWAN_NECK, item.swanNeck);

        } catch (JSONException e) {
            Logger2.e("FaceAdjustRecordConfig", "get json str error:%s", e.getMessage());
        }
        // If a put fails, whatever fields were added before the failure are still returned.
        return itemJObject.toString();
    }
    /**
     * Always returns a non-null item carrying the given id; any id inside the JSON is ignored. A
     * field that is missing or not numeric stays 0, and a malformed string is logged and yields
     * the all-zero item.
     */
    private AdjustItem parseItem(long id, String json) {
        AdjustItem adjustItem = new AdjustItem();
        adjustItem.id = id;

        if (TextUtils.isEmpty(json)) {
            return adjustItem;
        }
        try {
            JSONObject jObject = new JSONObject(json);
            adjustItem.base = jObject.optInt(AdjustItem.V2_KV_ADJUST_BASE, 0);
            adjustItem.smallHead = jObject.optInt(AdjustItem.V2_KV_ADJUST_SMALL_HEAD, 0);
            adjustItem.thinLeg = jObject.optInt(AdjustItem.V2_KV_ADJUST_THIN_LEG, 0);
            adjustItem.longLeg = jObject.optInt(AdjustItem.V2_KV_ADJUST_LONG_LEG, 0);
            adjustItem.thinWaist = jObject.optInt(AdjustItem.V2_KV_ADJUST_THIN_WAIST, 0);
            adjustItem.bigBreast = jObject.optInt(AdjustItem.V2_KV_ADJUST_BIG_BREAST, 0);
            adjustItem.bigHip = jObject.optInt(AdjustItem.V2_KV_ADJUST_BIG_HIP, 0);
            adjustItem.thinArm = jObject.optInt(AdjustItem.V2_KV_ADJUST_THIN_ARM, 0);
            adjustItem.swanNeck = jObject.optInt(AdjustItem.V2_KV_ADJUST_SWAN_NECK, 0);
        } catch (JSONException e) {
            Logger2.e("FaceAdjustRecordConfig", "get item data from json str error:%s", e.getMessage());
        }
        return adjustItem;
    }


    /**
     * Sets one flag to 1 and saves at once, so every call rewrites the full record. Example:
     * setAdjusted(42, 3) sets thinLeg on item 42, and a later isAdjusted(42, 3) returns true.
     * Position 2 is longLeg and 3 is thinLeg, following the row order rather than the field order.
     * A position outside 0 to 8 changes nothing but still triggers a save.
     */
    public void setAdjusted(final long id, int position) {
        AdjustItem adjustItem = getOrCreateItem(id);
        switch (position) {
            case 0:
                adjustItem.base = 1;
                break;
            case 1:
                adjustItem.smallHead = 1;
                break;
            case 2:
                adjustItem.longLeg = 1;
                break;
            case 3:
                adjustItem.thinLeg = 1;
                break;
            case 4:
                adjustItem.thinWaist = 1;
                break;
            case 5:
                adjustItem.bigBreast = 1;
                break;
            case 6:
                adjustItem.bigHip = 1;
                break;
            case 7:
                adjustItem.thinArm = 1;
                break;
            case 8:
                adjustItem.swanNeck = 1;
                break;
        }
        saveRecords();
    }
    /**
     * A position outside 0 to 8 reports true, so it never counts as unadjusted.
     */
    public boolean isAdjusted(final long id, int position) {
        AdjustItem adjustItem = getOrCreateItem(id);
        switch (position) {
            case 0:
                return adjustItem.base == 1;
            case 1:
                return adjustItem.smallHead == 1;
            case 2:
                return adjustItem.longLeg == 1;
            case 3:
                return adjustItem.thinLeg == 1;
            case 4:
                return adjustItem.thinWaist == 1;
            case 5:
                return adjustItem.bigBreast == 1;
            case 6:
                return adjustItem.bigHip == 1;
            case 7:
                return adjustItem.thinArm == 1;
            case 8:
                return adjustItem.swanNeck == 1;
            default:
                return true;
        }
    }
}
