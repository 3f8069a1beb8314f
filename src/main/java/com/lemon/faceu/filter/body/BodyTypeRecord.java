/*
 * Stores the body type choice and a "used" flag as a JSON string in the key-value config. load
 * rebuilds a record from that string, and save writes it back and flushes. The type is read and
 * written only for persistent records, so other records start at type 0, and a save from one of
 * them drops any stored type.
 */
package com.lemon.faceu.filter.body;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.sdk.utils.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class BodyTypeRecord {

    public static final String KEY_BODY_TYPE = "sys_body_type_use_record";

    private final boolean persistent;
    public int bodyType = 0;
    public boolean used = false;

    public static BodyTypeRecord load(boolean persistent) {
        String typeRecord = KVSysConfigStorage.getInstance().getString(KEY_BODY_TYPE, "");
        BodyTypeRecord info = new BodyTypeRecord(persistent);
        // An empty or malformed stored string throws here, which leaves used false and type 0.
        try {
            JSONObject jsonObject = new JSONObject(typeRecord);
            info.used = jsonObject.optBoolean("used", false);
            if (persistent) {
                info.bodyType = jsonObject.optInt("type", 0);
            }
        } catch (JSONException e) {
            Logger2.i("BodyKVData", "get body type info error %s", e.getMessage());
        }
        return info;
    }

    private BodyTypeRecord(boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * Changes memory only; save must be called to store the reset.
     */
    public void reset() {
        this.bodyType = 0;
    }


    public void save() {
        // If building the JSON fails, this empty string is what gets stored.
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("used", used);
            if (persistent) {
                jsonObject.put("type", bodyType);
            }
            json = jsonObject.toString();
        } catch (JSONException e) {
            Logger2.i("BodyKVData", "save body type info error %s", e.getMessage());
        }
        KVSysConfigStorage.getInstance().setString(KEY_BODY_TYPE, json);
        KVSysConfigStorage.getInstance().flush();
    }

}
