/* Stand-in for React Native's ViewGroupManager (see ReactApplication): a manager of views that
 * hold script children. */
package com.facebook.react.uimanager;

import android.view.ViewGroup;

public abstract class ViewGroupManager<T extends ViewGroup> extends ViewManager<T> {
}
