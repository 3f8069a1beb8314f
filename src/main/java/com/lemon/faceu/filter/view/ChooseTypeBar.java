/*
 * Horizontal RecyclerView of filter groups that wraps a FilterBarAdapter built by setUpAdapter.
 * Until that call the adapter is null, and every method except setFullScreenRatio checks for this
 * and then does nothing or returns 0. disableClickTemporarily blocks clicks and posts a re-enable
 * to the main looper one second later.
 */
package com.lemon.faceu.filter.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.lemon.faceu.filter.data.FilterStruct;

public class ChooseTypeBar extends RecyclerView {

    Handler mUiHandler;
    FilterBarAdapter adapter;
    Context mContext;

    public ChooseTypeBar(Context context) {
        this(context, null);
    }

    public ChooseTypeBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseTypeBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        mContext = context;
        mUiHandler = new Handler(Looper.getMainLooper());
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setHasFixedSize(false);
    }

    public void setFullScreenRatio(boolean isFullScreenRatio) {
        // Expects setUpAdapter to have run first, because adapter is used here without a null
        // check.
        adapter.setFullScreenRatio(isFullScreenRatio);
    }

    public void setUpAdapter(FilterBarAdapter.GroupSelectListener listener) {
        // Each call builds a new adapter and replaces the previous one, so listeners added through
        // setItemListener must be added again.
        adapter = new FilterBarAdapter(mContext, listener);
        setAdapter(adapter);
    }

    public void disableClickTemporarily() {
        if (null != adapter) {
            adapter.setClickAble(false);
        }
        // Each call posts its own re-enable, so overlapping calls do not extend the lock. With
        // calls at 0 ms and 500 ms, clicks come back at 1000 ms. The runnable acts on whichever
        // adapter is current when it runs.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != adapter) {
                    adapter.setClickAble(true);
                }
            }
        }, 1000);
    }

    public void addFilterAndSelect(FilterStruct filter, String name, boolean isScrollTo) {
        if (null != adapter) {
            // The filter is added before the group is selected by name, so the selection is
            // applied to the updated data.
            adapter.updateFilters(filter, isScrollTo);
            adapter.setSelectedGroup(name);
        }
    }

    public void setClickAble(boolean clickAble) {
        if (null != adapter) {
            adapter.setClickAble(clickAble);
        }
    }

    public void setSelectedGroup(String name) {
        if (null != adapter) {
            adapter.setSelectedGroup(name);
        }
    }

    public void setItemListener(FilterBarAdapter.GroupSelectListener listener) {
        if (null != adapter) {
            adapter.addListener(listener);
        }
    }

    public int getItemCount() {
        if (null != adapter) {
            return adapter.getItemCount();
        }
        // With no adapter the bar reports an empty list.
        return 0;
    }

}
