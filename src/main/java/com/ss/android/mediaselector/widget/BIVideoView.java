package com.ss.android.mediaselector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The selector's video preview view.
 */
public class BIVideoView extends VideoView {
    public BIVideoView(Context context) {
        super(context);
    }

    public BIVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BIVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
