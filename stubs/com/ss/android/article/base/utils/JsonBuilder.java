/* Stand-in for the maker's article-base JsonBuilder (com.ss.android.article.base.utils): puts
 * key/value pairs into an org.json JSONObject. */
package com.ss.android.article.base.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {

    private final JSONObject json = new JSONObject();

    public JsonBuilder put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public JSONObject create() {
        return json;
    }
}
