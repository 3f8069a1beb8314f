/*
 * Lets JavaScript show or hide the scroll control of MainActivity, and exports the status bar
 * height as a module constant. Both visibility calls post their work to the UI thread, because
 * view changes must happen there.
 */
package com.ss.android.eyeu.stories.component.scrollcontrol;

import com.lm.components.utils.DeviceUtils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.ss.android.eyeu.MainActivity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class ScrollControlModule extends ReactContextBaseJavaModule {

    private ReactContext context;
    /**
     * Key under which JavaScript finds the status bar height in this module's constants.
     */
    private static final String STATUS_BAR_HEIGHT = "statusBarHeight";

    public ScrollControlModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return "ScrollControl";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Built when the module's constants are exported to JavaScript, so the height is read then
        // and not tracked afterwards.
        final Map<String, Object> constants = new HashMap<>();
        constants.put(STATUS_BAR_HEIGHT, DeviceUtils.getStatusBarHeight(getReactApplicationContext()));
        return constants;
    }

    @ReactMethod
    public void hide(){
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The current activity is read inside the runnable because it may change before
                // the runnable runs; a null activity or any other activity type is ignored.
                if( context.getCurrentActivity() instanceof MainActivity )
                    ((MainActivity)context.getCurrentActivity()).setScrollControlVisible(false);
            }
        });
    }

    @ReactMethod
    public void show(){
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same check as in hide, but it makes the control visible.
                if( context.getCurrentActivity() instanceof MainActivity )
                    ((MainActivity)context.getCurrentActivity()).setScrollControlVisible(true);
            }
        });
    }




}
