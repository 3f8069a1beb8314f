/*
 * Inflates a horizontal sub-filter list and keeps one BeautyAdapter per category name, so
 * switching categories reuses an adapter and its state. showCategory records the list size, then
 * fetches or creates that category's adapter. It applies the current ratio and content, mounts the
 * adapter on the RecyclerView and scrolls back to the last selected position for that category.
 * Every adapter is built with adapterListener, which stores the selected position under the
 * filter's category before notifying chooseListener. Like ChooseBeautyBar, it subscribes
 * dataListener to FilterStorageV2 under type 2 in the constructor and re-registers on attach.
 */
package com.lemon.faceu.filter.beauty;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lemon.faceu.common.database.ClonedLruCache;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.libfilter.R;

import java.util.HashMap;
import java.util.Map;

public class SubBeautySelectorLayout extends LinearLayout {

    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Keyed by FilterCategory.getCategory(). Entries are never removed, so each category keeps its
     * adapter for the life of this view.
     */
    private Map<String, BeautyAdapter> adaptersByCategory;
    /**
     * Last selected position per category; adapterListener writes it and showCategory reads it to
     * scroll back.
     */
    private Map<String, Integer> scrollPositions;
    private BeautyAdapter currentAdapter;
    private String currentCategory;
    private Context mContext;
    /**
     * Holds the list size recorded for each category every time showCategory runs.
     */
    private Map<String, Integer> filterCounts;
    private OnDownListener downListener;
    private BeautyAdapter.FilterSelectListener adapterListener;
    private BeautyAdapter.FilterSelectListener chooseListener;
    /**
     * Starts from CaptureSettings.isDefaultRatio() and is pushed to each adapter when it becomes
     * current, so adapters created later still get the latest value.
     */
    private boolean fullScreenRatio = CaptureSettings.isDefaultRatio();

    ClonedLruCache.Listener dataListener = new ClonedLruCache.Listener() {
        @Override
        public void onChanged(int type, long key, long category) {
            // Uses the same 0x10 category check as ChooseBeautyBar before selecting.
            if ((category & 0x10L) <= 0) {
                return;
            }
            selectFilter(key);
        }
    };

    public SubBeautySelectorLayout(Context context) {
        this(context, null);
    }

    public SubBeautySelectorLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubBeautySelectorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        // Because this view is passed as root, the inflated views become its children and inflate
        // returns this view, so rootView is this layout.
        rootView = LayoutInflater.from(context).inflate(R.layout.sub_filter_select_layout, this);
        adapterListener = new BeautyAdapter.FilterSelectListener() {
            @Override
            public void onSubCategoryClicked(String name) {

            }

            @Override
            public void onFilterSelected(int pos, FilterInfo info) {
                // The position is stored before chooseListener is told, so a listener that calls
                // showCategory already sees it.
                scrollPositions.put(info.getCategory(), pos);
                // chooseListener stays null until setChooseFilterLsn runs; positions are still
                // recorded without it.
                if (chooseListener != null) {
                    chooseListener.onFilterSelected(pos, info);
                }
            }
        };
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_sub_filter_items_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adaptersByCategory = new HashMap<>();
        scrollPositions = new HashMap<>();
        filterCounts = new HashMap<>();
        // onAttachedToWindow removes this registration before adding it again.
        FilterStorageV2.getInstance().addObserver(2, dataListener);
    }

    public void setFullScreenRatio(boolean isFull) {
        fullScreenRatio = isFull;
        if (currentAdapter != null) {
            currentAdapter.setFullScreenRatio(fullScreenRatio);
        }
    }

    /**
     * filters must be non-null. Its getCategory() picks the cache slot, while currentSubCategory
     * goes only to setFilterContent. For example: show "A", select position 3, show "B", then show
     * "A" again; A's adapter is reused and the list scrolls to 3.
     */
    public void showCategory(String currentSubCategory, FilterCategory filters) {
        currentCategory = filters.getCategory();
        filterCounts.put(filters.getCategory(), filters.getFilterInfoList().size());
        currentAdapter = adaptersByCategory.get(filters.getCategory());
        if (currentAdapter == null) {
            currentAdapter = new BeautyAdapter(mContext, adapterListener);
            adaptersByCategory.put(filters.getCategory(), currentAdapter);
        }
        // Applied on every show, because setFullScreenRatio reaches only the adapter that was
        // current when it was called.
        currentAdapter.setFullScreenRatio(fullScreenRatio);
        currentAdapter.setFilterContent(currentSubCategory, filters);
        recyclerView.setAdapter(currentAdapter);

        Integer pos = scrollPositions.get(currentCategory);
        // There is no entry until something in this category has been selected, so the first show
        // keeps the default position.
        if (pos != null) {
            recyclerView.scrollToPosition(pos);
        }
    }

    public void setOnDownListener(OnDownListener downListener) {
        this.downListener = downListener;
    }

    public void setChooseFilterLsn(BeautyAdapter.FilterSelectListener chooseFilterLsn) {
        this.chooseListener = chooseFilterLsn;
    }

    /**
     * Only the current adapter is refreshed; cached adapters for other categories keep their old
     * item status.
     */
    public void selectFilter(long id) {
        if (currentAdapter != null) {
            currentAdapter.refreshItemStatus(id);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FilterStorageV2.getInstance().removeObserver(2, dataListener);
        FilterStorageV2.getInstance().addObserver(2, dataListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        FilterStorageV2.getInstance().removeObserver(2, dataListener);
        super.onDetachedFromWindow();
    }

    public interface OnDownListener {
    }
}
