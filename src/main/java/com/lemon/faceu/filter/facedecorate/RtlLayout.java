package com.lemon.faceu.filter.facedecorate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row that holds the face style items of FaceStyleLayout.
 */
public class RtlLayout extends LinearLayout {

    public RtlLayout(Context context) {
        super(context);
    }

    public RtlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RtlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
