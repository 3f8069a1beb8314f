/* Stand-in for React Native's ReactApplication (com.facebook.react; the host framework is not
 * served at a version that has it: Maven Central stops at 0.20.1, before ReactNativeHost): an
 * Application that hands its React Native host to the screens. */
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
