/*
 * React Native module that forwards analytics events from JavaScript to AppLogNewUtils.onEventV3.
 * One call sends a map of properties converted to JSON, and the other sends a single key/value
 * pair. Each call returns silently, with nothing logged, when any argument is null or empty.
 */
package com.ss.android.eyeu.stories.component.event;

import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.eyeu.stories.component.utils.ReadableMapUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventModule extends ReactContextBaseJavaModule {
    /**
     * JavaScript looks this module up by this name, and getName returns it.
     */
    private static final String REACT_CLASS = "EyeuEvent";

    public EventModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public void sendObjectEvent(String eventName, ReadableMap properties) {
        if (TextUtils.isEmpty(eventName) || properties == null) {
            return;
        }
        JSONObject jsonParam = new JSONObject();
        try {
            // If conversion throws, jsonParam keeps the empty object made above, so the event is
            // still sent with no properties.
            jsonParam = ReadableMapUtils.toJSONObject(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogNewUtils.onEventV3(eventName, jsonParam);
    }

    @ReactMethod
    public void sendEvent(String eventName, String key, String value) {
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        JSONObject jsonParam = new JSONObject();
        try {
            // As in sendObjectEvent, a failed put still sends the event with an empty JSON object.
            jsonParam.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogNewUtils.onEventV3(eventName, jsonParam);
    }
}
