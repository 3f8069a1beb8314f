/* Stand-in for React Native's DefaultHardwareBackBtnHandler (see ReactApplication): the activity's
 * own back handling, called when no script takes the back press. */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
