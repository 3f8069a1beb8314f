/*
 * Registers a native module named "TTPlayerModule" that declares no methods, so JavaScript can
 * reach only its name.
 */
package com.ss.android.eyeu.stories.component.ttplayer;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class TTPlayerModule extends ReactContextBaseJavaModule {
    private static final String REACT_CLASS = "TTPlayerModule";

    public TTPlayerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
