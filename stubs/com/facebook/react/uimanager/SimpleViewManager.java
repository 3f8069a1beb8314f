/* Stand-in for React Native's SimpleViewManager (see ReactApplication): a manager of views
 * without script children. */
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
