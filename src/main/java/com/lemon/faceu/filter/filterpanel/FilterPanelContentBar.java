/*
 * A horizontal RecyclerView that lists the filter panel items through a FilterPanelAdapter, which
 * is fed from FilterDataManager's panel filter and beauty lists. Until initAdapter runs, adapter
 * is null and most methods do nothing or return a fallback. initAdapter registers the adapter for
 * panel data changes and subscribes to "ApplyFilterEvent" bus events, which are passed on to
 * adapter.applyFilter. Attaching to a window registers both again and detaching removes them.
 * Adapter callbacks bring the applied item into view through ensureItemVisible and pass collection
 * changes to the ContentBarListener, and offset scrolls are posted to the main looper.
 */
package com.lemon.faceu.filter.filterpanel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.lemon.faceu.common.events.ApplyFilterEvent;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.filter.FilterCollectionGuideHelper;
import com.lemon.faceu.filter.bodytab.ScrollTracker;
import com.lemon.faceu.filter.data.FilterUiDataManager;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.filterpanel.animation.ScaleFadeItemAnimator;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;
import com.lm.components.utils.DimenUtils;

public class FilterPanelContentBar extends RecyclerView {
    /**
     * Receives the label id that the adapter reports through onCollectionChanged, although the
     * parameter is named as a filter id.
     */
    interface ContentBarListener {
        void onFilterSelected(long iFilterId);
    }
    Context mContext;
    FilterPanelAdapter adapter;
    LinearLayoutManager layoutManager;

    private ScrollTracker contentHelper;

    FilterPanelAdapter.FilterPanelCallback adapterListener = new FilterPanelAdapter.FilterPanelCallback() {
        @Override
        public void onFilterApplied(int position) {
            ensureItemVisible(position);
        }

        @Override
        public void onCollectionChanged(long labelId) {
            if (contentBarListener != null) {
                contentBarListener.onFilterSelected(labelId);
            }
        }
    };

    /**
     * Casts without a check, so it relies on being subscribed only under "ApplyFilterEvent";
     * events that arrive before initAdapter are dropped.
     */
    EventListener applyFilterListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            ApplyFilterEvent e = (ApplyFilterEvent) event;
            if (adapter != null) {
                adapter.applyFilter(e.filterId, e.filterPath);
            }
        }
    };

    private Handler mUiHandler;
    private ContentBarListener contentBarListener;

    public FilterPanelContentBar(Context context) {
        this(context, null);
    }

    public FilterPanelContentBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterPanelContentBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Durations are in milliseconds. Prefetch lets the layout manager bind the next off-screen
     * items ahead of a horizontal scroll.
     */
    protected void init(Context context) {
        mContext = context;
        mUiHandler = new Handler(Looper.getMainLooper());
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        layoutManager.setItemPrefetchEnabled(true);
        this.setLayoutManager(layoutManager);
        this.setHasFixedSize(false);
        ScaleFadeItemAnimator itemAnimator = new ScaleFadeItemAnimator();
        itemAnimator.setAddDuration(220);
        itemAnimator.setRemoveDuration(280);
        itemAnimator.setMoveDuration(280);
        // With change animations off, notifyItemChanged rebinds the item in place instead of
        // cross-fading old and new views.
        itemAnimator.setSupportsChangeAnimations(false);
        setItemAnimator(itemAnimator);
        contentHelper = new ScrollTracker(this);
    }

    /**
     * The previous adapter is unregistered before it is replaced, so FilterDataManager stops
     * notifying an adapter that is no longer shown.
     */
    void initAdapter() {
        if (adapter != null) {
            FilterDataManager.getInstance().removePanelChangeListener(adapter);
        }
        adapter = new FilterPanelAdapter(this, mContext, adapterListener);
        adapter.setFilterData(FilterDataManager.getInstance().getPanelFilterList(), FilterDataManager.getInstance().getPanelBeautyList());
        this.setAdapter(adapter);
        this.scrollToPosition(0);
        FilterDataManager.getInstance().addPanelChangeListener(adapter);
        EventBus.getInstance().subscribe("ApplyFilterEvent", applyFilterListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-register after a detach; both keep a single registration. Before initAdapter there
        // is nothing to register.
        if (adapter != null) {
            FilterDataManager.getInstance().addPanelChangeListener(adapter);
            EventBus.getInstance().subscribe("ApplyFilterEvent", applyFilterListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering happens before super so that no data or bus callback reaches the adapter
        // while the view is being torn down.
        FilterDataManager.getInstance().removePanelChangeListener(adapter);
        EventBus.getInstance().unsubscribe("ApplyFilterEvent", applyFilterListener);
        super.onDetachedFromWindow();
    }

    public void setContentBarLsn(ContentBarListener lsn) {
        this.contentBarListener = lsn;
    }

    /**
     * Uses screen width, not this view's width, as the right edge. An item that is laid out gets
     * one 90dp nudge when it sits within 20dp of either edge. An item that is not laid out is
     * placed directly: 20dp from the left if it lies before the visible range, otherwise so its
     * right edge ends 20dp short of the screen. For example, with a 1080px screen, 20dp = 60px and
     * a 180px item, the offset is 1080 - 60 - 180 = 840.
     */
    private void ensureItemVisible(int position) {
        int NEXT_STEP_WIDTH_IF_CANNOT_VISIABEL = DimenUtils.dpToPx(90);
        int leftThreshhold = DimenUtils.dpToPx(20);
        int rightThreshhold = leftThreshhold;

        View v = layoutManager.findViewByPosition(position);
        if (v != null) {
            if (v.getLeft() < leftThreshhold) {
                this.smoothScrollBy(-NEXT_STEP_WIDTH_IF_CANNOT_VISIABEL, 0);
            } else if (v.getRight() > ViewUtils.getScreenWidth() - rightThreshhold) {
                this.smoothScrollBy(NEXT_STEP_WIDTH_IF_CANNOT_VISIABEL, 0);
            }
        } else {
            if (position < layoutManager.findFirstVisibleItemPosition()) {
                scrollToPositionWithOffset(position, leftThreshhold);
            } else if (position > layoutManager.findLastVisibleItemPosition()) {
                scrollToPositionWithOffset(position, ViewUtils.getScreenWidth() - rightThreshhold - FilterUiDataManager.getFilterItemWidth());
            }
        }
    }

    /**
     * Runs on a later turn of the main loop even when called on the main thread, so it applies
     * after layout work the caller has already queued.
     */
    public void scrollToPositionWithOffset(final int position, final int offset) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(position, offset);
                }
            }
        });
    }

    public void scrollToFilterId(long filterId, boolean isFavoriteItem) {
        if (adapter != null) {
            int index = adapter.findPositionByResourceId(filterId, isFavoriteItem);
            ensureItemVisible(index);
        }
    }

    /**
     * Falls back to position 0 before an adapter exists.
     */
    public int getPositionById(long filterId, boolean isFavoriteItem) {
        if (adapter != null) {
            return adapter.findPositionByResourceId(filterId, isFavoriteItem);
        }
        return 0;
    }


    /**
     * Two delayed steps use the position captured at call time. At 300ms the item is scrolled to
     * 100dp from the left unless it is already fully visible. At 500ms, after that posted scroll
     * has run, the tip is anchored to the item's view. The method does nothing when the current
     * item is the first one.
     */
    public void scrollAndShowTip() {
        if (mContext == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        final int cJa = adapter.getCurrentPosition();

        if (adapter.isCurrentFirst()) {
            return;
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mContext == null || layoutManager == null) {
                    return;
                }
                int leftPos = layoutManager.findFirstCompletelyVisibleItemPosition();
                int rightPos = layoutManager.findLastCompletelyVisibleItemPosition();
                // Both positions are -1 when no item is fully visible, and in that case the scroll
                // still runs.
                if (leftPos >= 0 && rightPos >= 0 && cJa >= leftPos && cJa <= rightPos) {
                    return;
                }
                scrollToPositionWithOffset(cJa, DimenUtils.dpToPx(100));
            }
        }, 300);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    return;
                }
                View childView = layoutManager.findViewByPosition(cJa);
                if (childView != null) {
                    FilterCollectionGuideHelper.showCollectionTip(mContext, childView);
                } else {
                    // The item was not laid out in time, so no tip is shown.
                    Logger2.i("FilterPanelContentBar", "view is null");
                }
            }
        }, 500);
    }

    @Override
    public void onScrollStateChanged(int state) {
        // While dragging, disable over-scroll when the bar is narrower than the screen
        if (state == SCROLL_STATE_DRAGGING) {
            if (ViewUtils.getScreenWidth() - getWidth() > 0) {
                setOverScrollMode(OVER_SCROLL_NEVER);
            } else {
                setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
            }
        }
    }

    /**
     * Returns -1 both when there is no layout manager and when no item is fully visible.
     */
    public int getFirstCompletelyVisibleItemPosition() {
        if (layoutManager != null) {
            return layoutManager.findFirstCompletelyVisibleItemPosition();
        } else {
            return -1;
        }
    }
}
