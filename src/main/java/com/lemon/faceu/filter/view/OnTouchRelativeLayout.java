package com.lemon.faceu.filter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The touch area of a beauty, body or face item: a RelativeLayout whose touch listener the
 * adapters set to press the item in and out.
 */
public class OnTouchRelativeLayout extends RelativeLayout {

    public OnTouchRelativeLayout(Context context) {
        super(context);
    }

    public OnTouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnTouchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
