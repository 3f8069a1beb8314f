/* Stand-in for React Native's MainReactPackage (com.facebook.react.shell; see ReactApplication):
 * the framework's own modules. */
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {
}
