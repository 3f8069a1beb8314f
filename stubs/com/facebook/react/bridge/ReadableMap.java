/* Stand-in for React Native's ReadableMap (see ReactApplication): a script object handed to native
 * code. */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {

    boolean hasKey(String name);

    boolean isNull(String name);

    String getString(String name);

    HashMap<String, Object> toHashMap();
}
