package com.ss.android.eyeu.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.ss.android.eyeu.effectStore.EffectLoadMoreStatus;

/**
 * A pull-to-refresh frame around a vertical list that also asks for the next page when the list
 * is scrolled to its last row while the shared load status is idle, and remembers the scroll
 * (first row and its offset) so that a recreated list can go back there.
 */
public class SwipeRefreshView extends SwipeRefreshLayout {

    private EffectLoadMoreStatus loadMoreStatus;
    private LoadMoreStatus messageLoadStatus;
    private RecyclerView recyclerView;
    private int lastOffset;
    private int lastPosition;

    public SwipeRefreshView(Context context) {
        super(context);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEffectLoadMoreStatus(EffectLoadMoreStatus status) {
        this.loadMoreStatus = status;
    }

    public void setLoadMoreStatus(LoadMoreStatus status) {
        this.messageLoadStatus = status;
    }

    public void setRefreshListener(final OnRefreshListener listener, RecyclerView list) {
        this.recyclerView = list;
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setRefreshing(false);
                listener.onRefresh();
            }
        });
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
                lastPosition = manager.findFirstVisibleItemPosition();
                View first = manager.findViewByPosition(lastPosition);
                lastOffset = first != null ? first.getTop() : 0;
                boolean idle = loadMoreStatus != null ? loadMoreStatus.status == EffectLoadMoreStatus.Status.idle
                        : messageLoadStatus != null && messageLoadStatus.status == LoadMoreStatus.NORMAL;
                if (dy > 0 && idle && manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
                    listener.onLoadMore();
                }
            }
        });
    }

    public void restoreScroll(int offset, int position) {
        lastOffset = offset;
        lastPosition = position;
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
        }
    }

    public int getLastOffset() {
        return lastOffset;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    /** The paged message lists' load state, shared by the list, its adapter and this view. */
    public static class LoadMoreStatus {
        public static final int NORMAL = 0;
        public static final int LOADING = 1;
        public static final int FAILED = 2;
        public static final int OVER = 3;

        public int status = NORMAL;
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
