package com.lm.components.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers.
 */
public class JsonUtils {
    /** The JSON object the text holds; throws when it is no JSON object. */
    public static JSONObject parseJson(String json) throws JSONException {
        return new JSONObject(json);
    }
}
