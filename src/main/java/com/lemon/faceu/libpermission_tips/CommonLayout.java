package com.lemon.faceu.libpermission_tips;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One permission row of the guide (icon and text side by side).
 */
public class CommonLayout extends LinearLayout {

    public CommonLayout(Context context) {
        super(context);
    }

    public CommonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
