package com.lm.share.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The horizontal list of share platforms in SharePlatformLayout.
 */
public class ShareRecyclerView extends RecyclerView {
    public ShareRecyclerView(Context context) {
        this(context, null);
    }

    public ShareRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
