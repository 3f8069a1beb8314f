package com.lemon.faceu.openglfilter.gpuimage.base;

import com.lemon.faceu.openglfilter.gpuimage.face.EffectTypeParser;

import org.json.JSONException;

import java.io.IOException;

/**
 * Reads an unzipped effect's folder.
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
}
