package com.lemon.faceu.core.ablib;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads each registered name from the response object and parses its value with Gson into the
 * class registered for that name. Names the response lacks are skipped.
 */
public class AbLibJsonParser implements AbLibParser {
    @Override
    public List<AbLibEntity> parse(JSONObject abLibJson, Map<String, Class<? extends AbLibEntity>> nameToClass)
            throws JSONException {
        List<AbLibEntity> list = new ArrayList<>();
        for (Map.Entry<String, Class<? extends AbLibEntity>> entry : nameToClass.entrySet()) {
            if (!abLibJson.has(entry.getKey())) {
                continue;
            }
            AbLibEntity entity = AbLibUtils.fromJson(entry.getValue(), abLibJson.get(entry.getKey()).toString());
            if (entity != null) {
                list.add(entity);
            }
        }
        return list;
    }
}
