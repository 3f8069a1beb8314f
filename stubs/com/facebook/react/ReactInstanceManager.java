/* Stand-in for React Native's ReactInstanceManager (com.facebook.react; see ReactApplication):
 * makes the React context, registers each package's native modules and view managers in it, and
 * passes the host activity's events on. No JavaScript bundle is loaded: a back press goes straight
 * to the activity's default handler. */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.List;

public class ReactInstanceManager {

    private final ReactApplicationContext reactContext;
    private final DevSupportManager devSupportManager;
    private DefaultHardwareBackBtnHandler backBtnHandler;

    ReactInstanceManager(Context context, List<ReactPackage> packages, boolean useDeveloperSupport) {
        reactContext = new ReactApplicationContext(context);
        for (ReactPackage reactPackage : packages) {
            reactContext.registerPackage(reactPackage);
        }
        devSupportManager = new DevSupportManager(useDeveloperSupport);
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    public DevSupportManager getDevSupportManager() {
        return devSupportManager;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        backBtnHandler = defaultBackButtonImpl;
        reactContext.onHostResume(activity);
    }

    public void onHostPause() {
        // no JavaScript runs here, so nothing is paused
    }

    public void onHostDestroy(Activity activity) {
        // only the activity that was resumed last ends the host; an older one closing leaves it
        if (activity == reactContext.getCurrentActivity()) {
            backBtnHandler = null;
            reactContext.onHostDestroy();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        reactContext.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onBackPressed() {
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    public void showDevOptionsDialog() {
    }

}
