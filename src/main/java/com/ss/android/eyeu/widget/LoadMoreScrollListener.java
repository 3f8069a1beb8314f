package com.ss.android.eyeu.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when a scroll brings the list's loading edge into view: the top for a list
 * that stacks from the end (a chat), the bottom otherwise.
 */
public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private final RecyclerView recyclerView;

    public LoadMoreScrollListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (manager.getStackFromEnd()) {
            if (dy < 0 && manager.findFirstVisibleItemPosition() == 0) {
                onLoadMore();
            }
        } else if (dy > 0 && manager.findLastVisibleItemPosition() == manager.getItemCount() - 1) {
            onLoadMore();
        }
    }
}
