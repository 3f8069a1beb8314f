/*
 * Judges whether the soft keyboard is open by comparing a view's bottom with the visible window
 * frame. It also toggles or hides the keyboard through InputMethodManager and swallows any
 * exception those calls throw.
 */
package com.ss.android.eyeu.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils
{

    /**
     * Treats the soft keyboard as shown when the visible window frame ends
     * more than 100dp above the bottom of the view.
     */
    public static boolean isKeyboardShowing(View view)
    {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        Resources res = view.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // The visible frame shrinks when the keyboard covers the window. At density 2.0 the
        // threshold is 200 pixels, so a 300-pixel gap counts as showing and a 150-pixel gap does
        // not.
        int heightDiff = view.getBottom() - r.bottom;

        return heightDiff > 100 * dm.density;
    }

    public static void toggleSoftInput2(Context context)
    {
        try
        {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flips the keyboard state, applying SHOW_FORCED when it opens and HIDE_NOT_ALWAYS
            // when it closes.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e)
        {
        }
    }

    public static void hideSoftInput(Context context)
    {
        try
        {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The context must be an Activity; any other context throws a ClassCastException that
            // the catch below swallows, so nothing happens.
            imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(),
                    0);
        }
        catch (Exception e)
        {
        }
    }
}
