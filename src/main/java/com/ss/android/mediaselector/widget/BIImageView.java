package com.ss.android.mediaselector.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The selector's image cell: a drawee view that ImageLoader fills.
 */
public class BIImageView extends SimpleDraweeView {
    public BIImageView(Context context) {
        super(context);
    }

    public BIImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BIImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
