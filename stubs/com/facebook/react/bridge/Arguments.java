/* Stand-in for React Native's Arguments (see ReactApplication): makes the maps handed to scripts. */
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
