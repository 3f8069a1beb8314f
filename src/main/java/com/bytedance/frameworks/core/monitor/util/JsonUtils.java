/*
 * Emptiness checks for org.json arrays and objects in which a null argument counts as empty.
 */
package com.bytedance.frameworks.core.monitor.util;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {
    //判断JSONArray是否有数据
    public static boolean isArrayEmpty(JSONArray jsonArray) {
        // Short-circuiting keeps length() from running on null, so a null array reports empty.
        return jsonArray == null || jsonArray.length() == 0;
    }

    //判断JSONObject是否有数据
    public static boolean isObjectNotEmpty(JSONObject object) {
        return object != null && object.length() > 0;
    }

    //判断JSONArray是否有数据
    public static boolean isArrayNotEmpty(JSONArray jsonArray) {
        return jsonArray != null && jsonArray.length() > 0;
    }
}
