/* Stand-in for React Native's ReactApplicationContext (see ReactApplication): the React context
 * over the application, where the host registers its packages. */
package com.facebook.react.bridge;

import android.content.Context;

import com.facebook.react.ReactPackage;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    public void registerPackage(ReactPackage reactPackage) {
        nativeModules.addAll(reactPackage.createNativeModules(this));
        viewManagers.addAll(reactPackage.createViewManagers(this));
    }
}
