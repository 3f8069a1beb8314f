package com.lm.components.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard: show for a view, hide for a view, and the last measured keyboard height.
 */
public final class KeyboardUtils {

    private static final String PREFS = "components_keyboard";
    private static final String KEY_HEIGHT = "keyboard_height";

    private KeyboardUtils() {
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * As showKeyboard(view); the receiver hears whether the keyboard was shown.
     */
    public static void showKeyboard(View view, android.os.ResultReceiver resultReceiver) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT, resultReceiver);
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        Context context = activity != null ? activity : view == null ? null : view.getContext();
        if (context == null) {
            return;
        }
        View target = view != null ? view : activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && target != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /** Keeps the keyboard height (px) so panels can open at that height next time. */
    public static void saveKeyboardHeight(int height) {
        Context context = AppContext.getAppContext();
        if (context != null && height > 0) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_HEIGHT, height).apply();
        }
    }

    public static int getKeyboardHeight(int def) {
        Context context = AppContext.getAppContext();
        if (context == null) {
            return def;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return sp.getInt(KEY_HEIGHT, def);
    }
}
