/*
 * Waits for a view's first pass through the view tree and then notifies a callback. startListening
 * stores the view and callback and builds listeners that unregister themselves on their first
 * call. It then registers the pre-draw and global-layout listeners. The pre-draw listener is the
 * one that calls onViewReady.
 */
package com.lemon.faceu.core.camera;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewDrawCallbackManager {

    interface DrawCallback {
        void onViewReady();
    }

    /**
     * Held as fields so that each anonymous listener can remove itself by reference.
     */
    private ViewTreeObserver.OnDrawListener drawListener;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    private View view;
    private DrawCallback callback;

    public void startListening(View view, DrawCallback callback) {
        this.view = view;
        this.callback = callback;
        drawListener = new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                Log.e("ViewDrawCallbackManager", "addOnDrawListener");
                ViewDrawCallbackManager.this.view.getViewTreeObserver().removeOnDrawListener(drawListener);
                if (ViewDrawCallbackManager.this.callback != null) {
                    ViewDrawCallbackManager.this.callback.onViewReady();
                }
            }
        };

        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Log.e("ViewDrawCallbackManager", "addOnPreDrawListener");
                // Removed before the callback so later frames do not call onViewReady again;
                // returning true lets the pending draw go ahead.
                ViewDrawCallbackManager.this.view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                if (ViewDrawCallbackManager.this.callback != null) {
                    ViewDrawCallbackManager.this.callback.onViewReady();
                }
                return true;
            }
        };

        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.e("ViewDrawCallbackManager", "addOnGlobalLayoutListener");

                // Only unregisters itself after the first layout; it calls no callback.
                ViewDrawCallbackManager.this.view.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
        };

        this.view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        this.view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }
}
