package com.lemon.faceu.openglfilter.gpuimage.base;

import android.content.res.AssetManager;

import com.lemon.faceu.openglfilter.gpuimage.face.EffectTypeParser;
import com.lemon.faceu.openglfilter.gpuimage.gpueffect.GpuFilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.multisection.SectionConfig;
import com.lemon.faceu.openglfilter.gpuimage.subfilter.SubFilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.tips.TipsInfo;
import com.lm.components.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads an unzipped effect's folder: its description file "params" (JSON) gives the face count
 * and filter level key of each kind of config.
 */
public class EffectParser {

    /**
     * The effect type that EffectTranslator.parseEffectFilter switches on: an effect that carries
     * its "params" file is driven by the effect engine (type 9, as EffectTypeParser tells); others
     * give 0, which callers read again later.
     */
    public static int getEffectType(String unzipPath, long effectId) throws IOException, JSONException {
        return EffectTypeParser.getFaceDetectType(unzipPath, (int) effectId);
    }

    /** The text of the effect's description file; IOException when it can't be read. */
    public static String readSectionConfig(String unzipPath) throws IOException {
        return FileUtils.readTextAndClose(new InputStreamReader(
                new FileInputStream(new File(unzipPath, "params")), "UTF-8"));
    }

    public static SectionConfig parseSectionConfig(String unzipPath, String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        SectionConfig config = fill(new SectionConfig(), json);
        config.audioEnabled = json.optBoolean("audioEnabled", config.audioEnabled);
        config.currentSection = json.optString("currentSection", null);
        return config;
    }

    public static SectionConfig parseGroupSectionConfig(String unzipPath) throws IOException, JSONException {
        return parseSectionConfig(unzipPath, readSectionConfig(unzipPath));
    }

    public static SubFilterConfig parseSubFilterConfig(String unzipPath) throws IOException, JSONException {
        return fill(new SubFilterConfig(), new JSONObject(readSectionConfig(unzipPath)));
    }

    public static GpuFilterConfig parseGpuFilterConfig(String unzipPath) throws IOException, JSONException {
        return fill(new GpuFilterConfig(), new JSONObject(readSectionConfig(unzipPath)));
    }

    public static TipsInfo parseTipsInfo(String unzipPath) throws IOException, JSONException {
        JSONObject json = new JSONObject(readSectionConfig(unzipPath));
        TipsInfo info = fill(new TipsInfo(), json);
        info.tips = json.optString("tips", null);
        info.count = json.optInt("count");
        return info;
    }

    /** A plain filter for an effect folder that holds only its description file. */
    public static BaseFilter createFilter(String unzipPath, AssetManager assetManager) throws IOException, JSONException {
        new JSONObject(readSectionConfig(unzipPath));
        return new BaseFilter();
    }

    private static <T extends FilterData> T fill(T data, JSONObject json) {
        data.filterLevel = json.optString("filterLevel", data.filterLevel);
        data.maxFaceCount = json.optInt("maxFaceCount", data.maxFaceCount);
        return data;
    }
}
