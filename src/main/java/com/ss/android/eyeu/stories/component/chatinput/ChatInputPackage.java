package com.ss.android.eyeu.stories.component.chatinput;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers ChatInputManager (the chat input panel's view manager) with the React Native host.
 */
public class ChatInputPackage implements ReactPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new ChatInputManager());
    }
}
