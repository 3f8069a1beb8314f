package com.ss.android.eyeu.message;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A one-dp gap below each message row: the list's divider. */
public class MessageItemDecoration extends RecyclerView.ItemDecoration {
    private final int gap;

    public MessageItemDecoration(Context context) {
        gap = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, gap);
    }
}
