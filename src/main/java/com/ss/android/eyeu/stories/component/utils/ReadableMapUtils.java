package com.ss.android.eyeu.stories.component.utils;

import com.facebook.react.bridge.ReadableMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a script object into JSON, nested objects and arrays included.
 */
public class ReadableMapUtils {

    public static JSONObject toJSONObject(ReadableMap readableMap) throws JSONException {
        return new JSONObject(readableMap.toHashMap());
    }
}
