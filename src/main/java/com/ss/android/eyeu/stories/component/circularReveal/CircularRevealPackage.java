package com.ss.android.eyeu.stories.component.circularReveal;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers CircularRevealManager ("RCTAvatarView") with the React Native host.
 */
public class CircularRevealPackage implements ReactPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new CircularRevealManager());
    }
}
