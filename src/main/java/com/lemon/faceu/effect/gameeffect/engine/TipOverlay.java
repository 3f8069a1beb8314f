/*
 * Shows one centered text label inside a container FrameLayout and can remove it after a delay.
 * setContainer must be called before the first showText, which builds the label on demand. A
 * single hide task on a main-thread handler is rescheduled by each timed showText, and dismiss
 * cancels it, removes the label and forgets the container.
 */
package com.lemon.faceu.effect.gameeffect.engine;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

class TipOverlay {
    /**
     * Null until setContainer and again after dismiss; isShowing reports only this.
     */
    private       FrameLayout   container;
    /**
     * Created on first showText and set back to null by hideLabel, so the next showText builds a
     * fresh one.
     */
    private TextView    label;
    // one handler so pending hide tasks can be removed again
    private final Handler handler = new Handler(Looper.getMainLooper());

    void setContainer(FrameLayout container) {
        this.container = container;
    }

    /**
     * A single instance, so removeCallbacks in showText and dismiss cancels exactly the pending
     * hide.
     */
    private final Runnable hideLabelTask = new Runnable() {
        @Override
        public void run() {
            hideLabel();
        }
    };

    void dismiss() {
        handler.removeCallbacks(hideLabelTask);
        hideLabel();
        container = null;
    }

    FrameLayout getContainer() {
        return container;
    }

    boolean isShowing() {
        return container != null;
    }

    /**
     * A negative duration keeps the label until hideLabel or dismiss and leaves any earlier hide
     * pending. Example: showText("a", 2000) then showText("b", 500) cancels the first hide, so "b"
     * disappears 500 ms after the second call.
     */
    void showText(String msg, long durationMs) {
        if (label == null) {
            label = createLabel(container);
        }
        label.setText(msg);
        if (durationMs < 0) {
            return;
        }
        handler.removeCallbacks(hideLabelTask);
        handler.postDelayed(hideLabelTask, durationMs);
    }

    void hideLabel() {
        if (label == null) {
            return;
        }
        detachFromParent(label);
        label = null;
    }

    /**
     * Needs a non-null root, since its context creates the view; the 16sp bold label is added
     * centered at wrap-content size.
     */
    private static TextView createLabel(FrameLayout root) {
        TextView effectText = new TextView(root.getContext());
        effectText.setTextSize(16);
        effectText.setTypeface(Typeface.DEFAULT_BOLD);
        effectText.setTextColor(Color.parseColor("#ccffffff"));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp.gravity = Gravity.CENTER;
        root.addView(effectText, lp);
        return effectText;
    }

    /**
     * Does nothing for a view with no parent; the parent is cast to ViewGroup before removal.
     */
    private static void detachFromParent(View view) {
        ViewGroup container = (ViewGroup) view.getParent();
        if (container == null) {
            return;
        }
        container.removeView(view);
    }
}
