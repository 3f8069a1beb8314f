/*
 * Detects the soft keyboard on every global layout pass by comparing the window's visible frame
 * with the screen height, and reports each pass to a listener. startKeyboardListening must be
 * called first. It saves the activity's soft input mode, switches to adjust-resize and registers
 * the layout listener. stopKeyboardListening restores the saved mode and unregisters.
 * keyboardHeight keeps the last height measured while the keyboard was shown.
 */
package com.lemon.faceu.business.decorate.gif;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.util.ViewUtils;

public class KeyboardRelativeLayout extends RelativeLayout {
    // 键盘状态改变回调接口
    public interface KeyboardListener {
        public void onKeyboardStateChanged(boolean isShow, int keyboardHeight);
    }

    /**
     * Example: screen 2000 px and visible bottom 1200 give a diff of 800 > 500, so the keyboard is
     * shown with height 800; bottom 1950 gives 50, reported as hidden.
     */
    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect);
            int screenHeight = ViewUtils.getScreenHeight();
            int heightDiff = screenHeight - rect.bottom;
            // the keyboard counts as shown once more than a quarter of the screen is covered
            boolean isKeyboardShown = Math.abs(heightDiff) > screenHeight / 4;
            if (isKeyboardShown) { // 说明键盘被弹出
                // Updated only while the keyboard is shown, so getKeyboardHeight still returns the
                // last open height after it closes.
                keyboardHeight = heightDiff;
            }

            keyboardShowing = isKeyboardShown;
            if (keyboardListener != null) {
                // Fires on every layout pass, not only on changes, and passes the raw diff even
                // when hidden.
                keyboardListener.onKeyboardStateChanged(isKeyboardShown, heightDiff);
            }
        }
    }

    private boolean keyboardShowing = false;
    private int keyboardHeight = 0;
    // soft input mode of the activity, restored when listening stops
    private int savedSoftInputMode = -1;
    private KeyboardListener keyboardListener;
    private final GlobalLayoutListener globalLayoutListener = new GlobalLayoutListener();

    public KeyboardRelativeLayout(Context context) {
        this(context, null);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startKeyboardListening(Activity activity) {
        savedSoftInputMode = activity.getWindow().getAttributes().softInputMode;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Expects startKeyboardListening to have run; otherwise savedSoftInputMode is still -1 and
     * that value is applied.
     */
    public void stopKeyboardListening(Activity activity) {
        activity.getWindow().setSoftInputMode(savedSoftInputMode);
        getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    public KeyboardListener getKeyboardListener() {
        return keyboardListener;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

}
