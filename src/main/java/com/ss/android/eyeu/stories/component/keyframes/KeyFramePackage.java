package com.ss.android.eyeu.stories.component.keyframes;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers KeyframesViewManager ("KeyframesView") with the React Native host.
 */
public class KeyFramePackage implements ReactPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new KeyframesViewManager());
    }
}
