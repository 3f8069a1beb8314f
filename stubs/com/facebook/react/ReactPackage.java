/* Stand-in for React Native's ReactPackage (com.facebook.react; see ReactApplication): a set of
 * native modules and views that a host registers. */
package com.facebook.react;

public interface ReactPackage {
}
