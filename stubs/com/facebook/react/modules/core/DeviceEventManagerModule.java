/* Stand-in for React Native's DeviceEventManagerModule (see ReactApplication): the device event
 * emitter that native code sends script events through. */
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
