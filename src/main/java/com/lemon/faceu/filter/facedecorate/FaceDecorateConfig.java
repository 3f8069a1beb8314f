/*
 * Reads the saved face-decoration settings from a JSON string in KVSysConfigStorage into a
 * DecorateConfig. loadConfig starts from the no-argument (non-full-screen) defaults. A missing key
 * or an unparsable string therefore yields type 10001, filter ids of -1, a base level of 50, a
 * beauty level of 70, and 0 for every other level.
 */
package com.lemon.faceu.filter.facedecorate;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.sdk.utils.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class FaceDecorateConfig {

    /**
     * The fallback values passed to each optInt or optLong match the no-argument constructor, so a
     * partly filled record gets the same gaps filled as a failed parse.
     */
    public static DecorateConfig loadConfig() {
        String dataStr = KVSysConfigStorage.getInstance().getString("sys_face_decorate_record", "");
        DecorateConfig configData = new DecorateConfig();
        try {
            JSONObject jsonObject = new JSONObject(dataStr);
            configData.decorateFilterId = jsonObject.optLong("decorateFilterId", -1);
            configData.beautyFilterId = jsonObject.optLong("beautyFilterId", -1);
            configData.type = jsonObject.optInt("type", 10001);
            configData.baseLevel = jsonObject.optInt("baseLevel", 50);
            configData.beautyLevel = jsonObject.optInt("beautyLevel", 70);
            configData.eyeLevel = jsonObject.optInt("eyeLevel", 0);
            configData.faceLevel = jsonObject.optInt("faceLevel", 0);
            configData.jawLevel = jsonObject.optInt("jawLevel", 0);
            configData.noseLevel = jsonObject.optInt("noseLevel", 0);
            configData.foreHeadLevel = jsonObject.optInt("foreHeadLevel", 0);
            configData.canthusLevel = jsonObject.optInt("canthusLevel", 0);
            // The stored key is spelled "cutfaceLevel", with a lowercase f, unlike the field name.
            configData.cutFaceLevel = jsonObject.optInt("cutfaceLevel", 0);
            configData.cheekboneLevel = jsonObject.optInt("cheekboneLevel", 0);
            configData.mandibleLevel = jsonObject.optInt("mandibleLevel", 0);
            configData.slenderNoseLevel = jsonObject.optInt("slenderNoseLevel", 0);
            configData.mouthLevel = jsonObject.optInt("mouthLevel", 0);
            configData.smileOnLipsLevel = jsonObject.optInt("smileOnLipsLevel", 0);
        } catch (JSONException e) {
            Logger2.i("FaceDecorateConfigData", "get decorate level error %s", e.getMessage());
        }

        return configData;
    }

    public static class DecorateConfig{
        public int type;
        public long decorateFilterId;
        public long beautyFilterId;
        public int baseLevel;
        public int beautyLevel;
        public int eyeLevel;
        public int faceLevel;
        public int jawLevel;
        public int noseLevel;
        public int foreHeadLevel;
        public int canthusLevel;
        public int cutFaceLevel;
        public int cheekboneLevel;
        public int mandibleLevel;
        public int slenderNoseLevel;
        public int mouthLevel;
        public int smileOnLipsLevel;

        /**
         * Affects only the base and beauty defaults: full screen starts both at 0 instead of 50
         * and 70.
         */
        boolean fullScreen = false;

        public DecorateConfig() {
            this(false);
        }
        /**
         * Sets every field explicitly, with type 10001 (face shape) and -1 meaning no decorate or
         * beauty filter chosen.
         */
        public DecorateConfig(boolean fullscreen) {
            fullScreen  = fullscreen;
            type = 10001;
            decorateFilterId = -1;
            beautyFilterId = -1;
            baseLevel = fullScreen? 0: 50;
            beautyLevel = fullScreen? 0: 70;
            eyeLevel = 0;
            faceLevel = 0;
            jawLevel = 0;
            noseLevel = 0;
            foreHeadLevel = 0;
            canthusLevel = 0;
            cutFaceLevel = 0;
            cheekboneLevel = 0;
            mandibleLevel = 0;
            slenderNoseLevel = 0;
            mouthLevel = 0;
            smileOnLipsLevel = 0;
        }
    }

}
