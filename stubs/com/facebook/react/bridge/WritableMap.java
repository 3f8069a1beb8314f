/* Stand-in for React Native's WritableMap (see ReactApplication): a native object handed to a
 * script. */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putString(String key, String value);

    void putInt(String key, int value);

    void putBoolean(String key, boolean value);

}
