/* Stand-in for React Native's ReactNativeHost (com.facebook.react; see ReactApplication): holds
 * the Application and asks its subclass for the packages and the developer-support switch. No
 * JavaScript runtime runs here. */
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {

    private final Application application;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected final Application getApplication() {
        return application;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}
