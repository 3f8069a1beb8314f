/*
 * Loads per-feature face adjustment values, kept as one JSON string under a single
 * KVSysConfigStorage key, into a lazily created singleton. The record is read once, when the
 * singleton is constructed. Each later call to loadAdjustRecord parses storage again and returns a
 * new object, but it does not replace adjustRecord.
 */
package com.lemon.faceu.filter.facedecorate;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.sdk.utils.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class FaceDecorateAdjustRecord {

    /**
     * volatile plus the second null check inside the lock means concurrent first calls create only
     * one instance.
     */
    static volatile FaceDecorateAdjustRecord instance;
    public static FaceDecorateAdjustRecord getInstance() {
        if (instance == null) {
            synchronized (FaceDecorateAdjustRecord.class) {
                if (instance == null) {
                    instance = new FaceDecorateAdjustRecord();
                }
            }
        }
        return instance;
    }

    public AdjustRecord adjustRecord;

    FaceDecorateAdjustRecord() {
        adjustRecord = loadAdjustRecord();
    }

    public AdjustRecord getAdjustRecord() {
        return adjustRecord;
    }

    /**
     * An empty or malformed stored string makes the JSONObject constructor throw. The error is
     * logged, and a record with every field 0 is returned. Keys missing from valid JSON also read
     * as 0.
     */
    public AdjustRecord loadAdjustRecord() {
        String dataStr = KVSysConfigStorage.getInstance().getString("sys_face_decorate_adjust_record", "");
        AdjustRecord configData = new AdjustRecord();
        try {
            JSONObject jsonObject = new JSONObject(dataStr);
            configData.base = jsonObject.optInt("adjustBase", 0);
            configData.beauty = jsonObject.optInt("adjustBeauty", 0);
            configData.eye = jsonObject.optInt("adjustEye", 0);
            configData.face = jsonObject.optInt("adjustFace", 0);
            configData.jaw = jsonObject.optInt("adjustJaw", 0);
            configData.nose = jsonObject.optInt("adjustNose", 0);
            configData.foreHead = jsonObject.optInt("adjustForeHead", 0);
            configData.canthus = jsonObject.optInt("adjustCanthus", 0);
            configData.cutFace = jsonObject.optInt("adjustCutFace", 0);
            configData.cheekbone = jsonObject.optInt("adjustCheekbone", 0);
            configData.mandible = jsonObject.optInt("adjustMandible", 0);
            configData.slenderNose = jsonObject.optInt("adjustSlenderNose", 0);
            configData.mouth = jsonObject.optInt("adjustMouth", 0);
            configData.smileOnLips = jsonObject.optInt("adjustSmileOnLips", 0);
        } catch (JSONException e) {
            Logger2.i("FaceDecorateAdjustRecor", "get decorate level error %s", e.getMessage());
        }

        return configData;
    }

    /**
     * Declared as an inner (non-static) class, so it can only be created through an outer
     * instance, as loadAdjustRecord does.
     */
    public class AdjustRecord {
        public int base;
        public int beauty;
        public int eye;
        public int face;
        public int jaw;
        public int nose;
        public int foreHead;
        public int canthus;
        public int cutFace;
        public int cheekbone;
        public int mandible;
        public int slenderNose;
        public int mouth;
        public int smileOnLips;
    }
}
