/*
 * Shows a single BeautyAdapter in a horizontal RecyclerView and passes content, ratio,
 * enabled-state and selection calls on to it. init sets a horizontal LinearLayoutManager, turns
 * off item animations and subscribes dataListener to FilterStorageV2 under type 2; attach and
 * detach then re-register and drop that subscription. When storage reports a change whose category
 * carries the 0x10 bit, the changed key goes to selectFilter, so the adapter refreshes that item's
 * status. Every adapter call except setFullScreenRatio does nothing until setUpAdapter has created
 * the adapter.
 */
package com.lemon.faceu.filter.beauty;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.lemon.faceu.common.database.ClonedLruCache;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.db.FilterStorageV2;

/**
 * 水平列表
 */
public class ChooseBeautyBar extends RecyclerView {
    Context mContext;
    Handler mUiHandler;
    LinearLayoutManager layoutManager;
    BeautyAdapter adapter;

    ClonedLruCache.Listener dataListener = new ClonedLruCache.Listener() {
        @Override
        public void onChanged(int type, long key, long category) {
            // Masking a category without the 0x10 bit gives 0, so the change is ignored; for
            // example 0x11 passes and 0x01 returns here.
            if ((category & 0x10L) <= 0) {
                return;
            }
            // key is handled as a filter id and reaches the adapter's refreshItemStatus.
            selectFilter(key);
        }
    };

    public ChooseBeautyBar(Context context) {
        this(context, null);
    }

    public ChooseBeautyBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseBeautyBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The shorter constructors delegate here, so init runs on every construction path, after
        // super has set up the RecyclerView.
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-register after a detach; removing first keeps a single registration.
        FilterStorageV2.getInstance().removeObserver(2, dataListener);
        FilterStorageV2.getInstance().addObserver(2, dataListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the listener registered under type 2. It must be the same instance and
        // the same type.
        FilterStorageV2.getInstance().removeObserver(2, dataListener);
        super.onDetachedFromWindow();
    }

    public void init(Context context) {
        mContext = context;
        mUiHandler = new Handler(Looper.getMainLooper());
        // reverseLayout is false, so position 0 sits at the start edge.
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        // With no item animator, adapter updates redraw at once without change animations.
        setItemAnimator(null);
        // This is the first registration; onAttachedToWindow later removes it and adds it again.
        FilterStorageV2.getInstance().addObserver(2, dataListener);
    }

    /**
     * Must run before setFullScreenRatio, which uses adapter without a null check; each call
     * replaces the adapter with a new one bound to listener.
     */
    public void setUpAdapter(BeautyAdapter.FilterSelectListener listener) {
        adapter = new BeautyAdapter(mContext, listener);
        setAdapter(adapter);
    }

    public void setFullScreenRatio(boolean isFull) {
        adapter.setFullScreenRatio(isFull);
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setCategory(String currentCategory, FilterCategory category) {
        if (adapter != null) {
            adapter.setFilterContent(currentCategory, category);
        }
    }

    public void setFilterEnabled(boolean disable) {
        if (adapter != null) {
            adapter.setDisabled(disable);
        }
    }

    /**
     * Goes to the stored layout manager and is ignored while layoutManager is still null.
     */
    @Override
    public void scrollToPosition(int positon) {
        if (layoutManager != null) {
            layoutManager.scrollToPosition(positon);
        }
    }

    public void selectFilter(long id) {
        if (adapter != null) {
            adapter.refreshItemStatus(id);
        }
    }

    /**
     * Unlike selectFilter, this takes no id and lets the adapter reload its whole selected state.
     */
    public void clearSelection() {
        if (adapter != null) {
            adapter.reloadSelectedState();
        }
    }
}
