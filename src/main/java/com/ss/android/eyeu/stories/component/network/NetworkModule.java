/*
 * React Native module, exposed to JavaScript as Network, that resolves the app's common request
 * parameters as a bare query string. It asks AppLog to append them to a fixed host address, then
 * strips that host and the following question mark.
 */
package com.ss.android.eyeu.stories.component.network;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ss.android.common.applog.AppLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkModule extends ReactContextBaseJavaModule {

    private Promise mPickerPromise;
    private static final String hostUrl = "https://api.app.example/";
    public NetworkModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void getCommonParams(Promise promise) {
        mPickerPromise = promise;
        String commonParams = AppLog.addCommonParams(hostUrl, true);
        // The host text becomes a regex followed by an escaped question mark; if the result holds
        // no such match, replaceFirst changes nothing and the full string is resolved.
        Pattern pattern = Pattern.compile(hostUrl + "\\?");
        Matcher matcher = pattern.matcher(commonParams);
        commonParams = matcher.replaceFirst("");
        promise.resolve(commonParams);
    }

    @Override
    public String getName() {
        return "Network";
    }
}
