package com.ss.android.eyeu.account;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Detects the soft keyboard from how much of the root view the visible window frame leaves
 * uncovered. It reports only changes of state.
 */
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final List<KeyboardListener> listeners = new LinkedList<>();
    private int keyboardHeight;
    private boolean keyboardShown;
    private final View rootView;

    public interface KeyboardListener {
        void onKeyboardHidden();

        void onKeyboardShown(int i);
    }

    public KeyboardVisibilityListener(View view) {
        this(view, false);
    }

    /**
     * keyboardShown sets the starting state. With true, the first report can only be a hide.
     */
    public KeyboardVisibilityListener(View view, boolean keyboardShown) {
        this.rootView = view;
        this.keyboardShown = keyboardShown;
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        this.rootView.getWindowVisibleDisplayFrame(r);
        // Height of the root view not covered by the visible window frame
        int heightDiff = this.rootView.getRootView().getHeight() - (r.bottom - r.top);
        // The threshold is 200 pixels. For example, a root height of 1920 with a visible frame of
        // 0..1100 gives 820, reported as shown. Exactly 200 changes nothing.
        if (!this.keyboardShown && heightDiff > 200) {
            this.keyboardShown = true;
            notifyKeyboardShown(heightDiff);
        } else if (this.keyboardShown && heightDiff < 200) {
            this.keyboardShown = false;
            notifyKeyboardHidden();
        }
    }

    public void addListener(KeyboardListener listener) {
        this.listeners.add(listener);
    }

    private void notifyKeyboardShown(int height) {
        this.keyboardHeight = height;
        for (KeyboardListener l : this.listeners) {
            if (l != null) {
                l.onKeyboardShown(height);
            }
        }
    }

    private void notifyKeyboardHidden() {
        for (KeyboardListener l : this.listeners) {
            if (l != null) {
                l.onKeyboardHidden();
            }
        }
    }
}
