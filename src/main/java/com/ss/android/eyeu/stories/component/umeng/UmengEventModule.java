/*
 * Forwards a named event with a label from JavaScript to MobClickCombiner.onEvent, using the
 * application instance as context. The module is registered as "UmengEvent", and it drops any call
 * whose name or label is null or empty.
 */
package com.ss.android.eyeu.stories.component.umeng;

import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.eyeu.common.main.EyeUApplication;

public class UmengEventModule extends ReactContextBaseJavaModule {
    public UmengEventModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UmengEvent";
    }

    @ReactMethod
    public void sendEvent(String eventName, String eventLabel) {
        if(TextUtils.isEmpty(eventName) || TextUtils.isEmpty(eventLabel)){
            return;
        }
        MobClickCombiner.onEvent(EyeUApplication.getInstance(), eventName, eventLabel);
    }
}
