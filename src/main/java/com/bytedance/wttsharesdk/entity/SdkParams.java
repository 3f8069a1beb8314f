/*
 * Holds share SDK parameters in a JSONObject that is passed on as its JSON string. The
 * three-argument constructor sets a fixed version, the source and the app key, and adds
 * event_extra only when it is non-empty. The no-argument constructor leaves the object empty,
 * which isValid rejects.
 */
package com.bytedance.wttsharesdk.entity;

import android.text.TextUtils;

import com.bytedance.wttsharesdk.TTSDKUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkParams{
    private JSONObject json = new JSONObject();

    public SdkParams() {
    }

    public SdkParams(String sdkSource, String sdkAppKey, String eventExtra) {
        try {
            json.put("sdk_version", "2.0.0");
            json.put("sdk_source", sdkSource);// sdk来源
            json.put("sdk_app_key", sdkAppKey);// sdk来源app的Key
            if(!TextUtils.isEmpty(eventExtra)) {
                json.put("event_extra", eventExtra); // 来源收集事件的extra
            }
        } catch (JSONException e) {
            // ignore
        }
    }

    public String toString() {
        return json.toString();
    }

    /**
     * Needs all three keys, a non-empty source and an app key that TTSDKUtils accepts.
     */
    public boolean isValid() {
        return json.has("sdk_version") && json.has("sdk_source") && json.has("sdk_app_key") &&
                !TextUtils.isEmpty(get("sdk_source")) && TTSDKUtils.isAppKeyValid(get("sdk_app_key"));
    }

    /**
     * Returns null for a missing key, because getString throws JSONException in that case.
     */
    public String get(String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }
}
