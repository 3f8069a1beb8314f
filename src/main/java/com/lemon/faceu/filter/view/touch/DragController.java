package com.lemon.faceu.filter.view.touch;

import android.support.v7.widget.RecyclerView;

/**
 * Starts the drag of a list item (the manage list's drag handle).
 */
public interface DragController {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
