/*
 * Holds one beauty-type choice (decorate id, skin id, level, type code and face-style flag) and
 * stores it as a JSON string under the key sys_beauty_type_use_record. The default level depends
 * on defaultOn, 70 when on and 0 when off, and the constructor, reset and isDefaultLevel all
 * follow that rule.
 */
package com.lemon.faceu.filter;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.sdk.utils.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautyTypeItemData {
    public long decorateId = 0;
    public long skinId = 0;
    public int skinLevel = 70;
    public int type = 10001;
    boolean defaultOn = true;
    public int faceStyleExpand = 0;

    public BeautyTypeItemData() {
    }

    BeautyTypeItemData(boolean defaultOn) {
        this.defaultOn = defaultOn;
        skinLevel = defaultOn ? 70 : 0;
        if (!defaultOn) {
            faceStyleExpand = 0;
        }
    }

    public boolean isLevelZero() {
        return skinLevel == 0;
    }

    /**
     * Restores only the level and the type code; the ids and faceStyleExpand keep their values.
     */
    public void reset() {
        skinLevel = defaultOn ? 70 : 0;
        type = 10001;
    }

    /**
     * Example: an item built with defaultOn false is at its default at level 0 and not at 70; a
     * defaultOn item is at its default only at 70.
     */
    public boolean isDefaultLevel() {
        if (defaultOn) {
            return 70 == skinLevel;
        } else {
            return skinLevel == 0;
        }
    }

    /**
     * Always returns an item with defaultOn true. Missing keys fall back to the same defaults as
     * the field initialisers, and text that does not parse as a JSON object is logged and yields
     * an all-default item.
     */
    public static BeautyTypeItemData readFromStorage() {
        String data = KVSysConfigStorage.getInstance().getString("sys_beauty_type_use_record", "");
        BeautyTypeItemData typeItemData = new BeautyTypeItemData();
        typeItemData.defaultOn = true;
        try {
            JSONObject jsonObject = new JSONObject(data);
            typeItemData.decorateId = jsonObject.optLong("decorateId",0);
            typeItemData.skinId = jsonObject.optLong("skinId",0);
            typeItemData.skinLevel = jsonObject.optInt("skinLevel", 70);
            typeItemData.type = jsonObject.optInt("type", 10001);
            // Read from isFaceStyleExpand, the key that saveToStorage writes.
            typeItemData.faceStyleExpand = jsonObject.optInt("isFaceStyleExpand", 0);
        } catch (JSONException e) {
            Logger2.i("BeautyTypeItemData", "get beauty type info error %s", e.getMessage());
        }
        return typeItemData;
    }


    public void saveToStorage() {
        String jsonStr = "";
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("decorateId", decorateId);
            jsonObject.put("skinId", skinId);
            jsonObject.put("skinLevel", skinLevel);
            jsonObject.put("type", type);
            jsonObject.put("isFaceStyleExpand", faceStyleExpand);
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            Logger2.i("BeautyTypeItemData", "save beauty type info error %s", e.getMessage());
        }
        // Written and then flushed on both paths; if building the JSON failed, jsonStr is still
        // the empty string it started as.
        KVSysConfigStorage.getInstance().setString("sys_beauty_type_use_record", jsonStr);
        KVSysConfigStorage.getInstance().flush();
    }
}
