/*
 * Keeps per-type photo and video counts as one JSON object in KVSysConfigStorage under key 20147,
 * where each type maps to an object holding picCount and videoCount. The increase methods read the
 * current counts with getCountData, add one, and write that type back with saveCountData.
 * saveCountData re-reads and rewrites the whole object.
 */
package com.lemon.faceu.common.photocount;

import android.text.TextUtils;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.sdk.utils.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoVideoCounter {

    public static class CountData {
        public int picCount;
        public int videoCount;

        public CountData() {
            picCount = 0;
            videoCount = 0;
        }
    }

    public static CountData getCountData(String type) {
        String takePicCountData = KVSysConfigStorage.getInstance().getString(20147, "");
        CountData data = new CountData();
        // An empty type returns zeros. An empty or malformed stored string makes the parse throw,
        // which is logged and also yields zeros, as does a type that is missing.
        if (TextUtils.isEmpty(type)) {
            return data;
        }
        try {
            JSONObject root = new JSONObject(takePicCountData);
            JSONObject childObj = root.optJSONObject(type);
            if (childObj != null) {
                data.picCount = childObj.optInt("picCount", 0);
                data.videoCount = childObj.optInt("videoCount", 0);
            }
        } catch (JSONException e) {
            Logger2.i("TakePicAndVideoCountData", "get take pic and video count error %s", e.getMessage());
        }
        return data;
    }

    public static void increasePicCount(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // Example: with stored {"a":{"picCount":2,"videoCount":1}} and type a, the saved entry
        // becomes picCount 3, videoCount 1.
        CountData data = getCountData(type);
        data.picCount++;
        saveCountData(type, data);
    }

    public static void increaseVideoCount(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        CountData data = getCountData(type);
        data.videoCount++;
        saveCountData(type, data);
    }

    public static void saveCountData(String type, CountData data) {
        if (TextUtils.isEmpty(type) || data == null) {
            return;
        }
        String takePicCountData = KVSysConfigStorage.getInstance().getString(20147, "");
        String saveStr = "";
        try {
            JSONObject root;
            // An empty store starts a new object; other stored types are kept, and only this
            // type's entry is replaced.
            if (TextUtils.isEmpty(takePicCountData)) {
                root = new JSONObject();
            } else {
                root = new JSONObject(takePicCountData);
            }
            JSONObject typeJsonObj = new JSONObject();
            typeJsonObj.put("picCount", data.picCount);
            typeJsonObj.put("videoCount", data.videoCount);
            root.put(type, typeJsonObj);
            saveStr = root.toString();
        } catch (JSONException e) {
            Logger2.i("TakePicAndVideoCountData", "save decorate level error %s", e.getMessage());
        }
        // If parsing failed, saveStr is still empty and that empty string is written, discarding
        // the counts of every type.
        KVSysConfigStorage.getInstance().setString(20147, saveStr);
    }
}
