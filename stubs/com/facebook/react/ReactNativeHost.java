/* Stand-in for React Native's ReactNativeHost (com.facebook.react; see ReactApplication): holds
 * the Application and asks its subclass for the packages and the developer-support switch; its
 * instance manager registers the packages' modules and view managers. No JavaScript runtime runs
 * here. */
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {

    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected final Application getApplication() {
        return application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(application, getPackages(), getUseDeveloperSupport());
        }
        return reactInstanceManager;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}
