/*
 * Adapts ItemTouchHelper to a plain ItemTouchListener. Movement flags depend on the layout
 * manager. Moves between holders of the same type, and swipes, are passed on as adapter positions.
 * Holders that implement ItemStateListener get onDragStart when they are selected and onDragEnd
 * when their view is cleared. Long-press drag and swipe are both on unless a subclass changes the
 * protected flags.
 */
package com.lemon.faceu.filter.view.touch;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * RecyclerView item的拖拽、侧滑删除回调
 */

public class ItemTouchCallback extends ItemTouchHelper.Callback {
    protected final ItemTouchListener listener;
    protected boolean swipeEnabled = true;
    protected boolean longPressDragEnabled = true;

    public ItemTouchCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return this.longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return this.swipeEnabled;
    }

    /**
     * In ItemTouchHelper's bits UP=1, DOWN=2, LEFT=4, RIGHT=8, START=16 and END=32, so 15 is all
     * four drag directions and 48 is START|END swipe.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 网格布局：上下左右拖动(15)，不可侧滑；其他布局：上下拖动(3)，左右侧滑(48)
        return recyclerView.getLayoutManager() instanceof GridLayoutManager ?
                makeMovementFlags(15, 0) :
                makeMovementFlags(3, 48);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        this.listener.onSwiped(viewHolder.getAdapterPosition());
    }

    /**
     * Drops onto a holder of another view type are refused. Once the types match, the move is
     * accepted whatever the listener returns.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        this.listener.onMove(source.getAdapterPosition(), target.getAdapterPosition());

        return true;
    }

    /**
     * Action state 0 is idle, so onDragStart fires for swipe selections as well as drags.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != 0
                && viewHolder instanceof ItemStateListener) {
            ((ItemStateListener) viewHolder).onDragStart();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemStateListener) {
            ((ItemStateListener) viewHolder).onDragEnd();
        }
    }


}
