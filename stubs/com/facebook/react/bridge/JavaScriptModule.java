/* Stand-in for React Native's JavaScriptModule (see ReactApplication): a script-side module that
 * native code calls. */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
