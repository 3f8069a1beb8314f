/* Stand-in for the maker's utility SDK JsonUtils (com.bytedance.article.common.utility): JSON reads
 * with a fallback. */
package com.bytedance.article.common.utility;

import org.json.JSONObject;

public class JsonUtils {

    /** The string under name, or fallback when it is missing or JSON null. */
    public static String optString(JSONObject object, String name, String fallback) {
        return object == null || object.isNull(name) ? fallback : object.optString(name, fallback);
    }
}
