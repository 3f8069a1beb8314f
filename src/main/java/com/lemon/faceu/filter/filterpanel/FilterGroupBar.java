/*
 * Shows a horizontal RecyclerView of filter category labels next to a manager button, keeping only
 * categories that contain at least one panel filter. Labels are loaded from FilterDataManager when
 * the adapter is set up and again on each onDataChanged. That listener is registered in init and
 * on attach and removed on detach. Category clicks go to the GroupBarListener, except a tap on the
 * favorite group while the panel beauty list is empty, which posts a tip instead. A selected
 * category is scrolled into view and then centered, and the manager button reports a click event
 * and can be disabled by updateManagerButton.
 */
package com.lemon.faceu.filter.filterpanel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.events.ShowTipsEvent;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.db.room.entity.FilterLabelInfo;
import com.lemon.faceu.libfilter.R;
import com.lm.components.thread.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterGroupBar extends FrameLayout {
    final String TAG = "FilterGroupBar";
    RecyclerView labelRecyclerView;
    LinearLayoutManager layoutManager;
    FilterCategoryAdapter adapter;
    ImageView managerButton;

    Context mContext;
    Handler mUiHandler;

    private GroupBarListener groupBarListener;
    private boolean hasMakeupFilter = false;

    public FilterGroupBar(Context context) {
        this(context, null);
    }

    public FilterGroupBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterGroupBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        mContext = context;
        // mHandler is declared further down without an initializer, so field initialization does
        // not overwrite this assignment.
        mHandler = new Handler(Looper.getMainLooper());

        LayoutInflater.from(context).inflate(R.layout.layout_filter_group_bar, this);
        mUiHandler = new Handler(Looper.getMainLooper());

        labelRecyclerView = (RecyclerView) findViewById(R.id.rl_label_bar);
        managerButton = (ImageView) findViewById(R.id.iv_filter_manager);
        // managerClickListener, adapterListener and filterDataListener are field initializers, so
        // they are already set when the constructor calls init.
        managerButton.setOnClickListener(managerClickListener);

        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        labelRecyclerView.setLayoutManager(layoutManager);
        labelRecyclerView.setHasFixedSize(false);
        setupAdapter();

        FilterDataManager.getInstance().addPanelChangeListener(filterDataListener);
    }

    private Handler mHandler;
    FilterCategoryAdapter.CategorySelectListener adapterListener = new FilterCategoryAdapter.CategorySelectListener() {
        @Override
        public void onCategoryClick(long groupId) {
            // On the favorite group with an empty panel beauty list, a ShowTipsEvent with the
            // collect-filter hint is posted and the listener is not notified of the group.
            if (groupId == FilterPanelConstants.FAVORITE_GROUP_ID && FilterDataManager.getInstance().getPanelBeautyList().size() == 0) {
                ShowTipsEvent tipsEvent = new ShowTipsEvent(mContext.getString(R.string.str_tips_to_collection_filter), 0xFFFF7A7A, 1500, 0);
                EventBus.getInstance().post(tipsEvent);
            } else {
                if (groupBarListener != null) {
                    groupBarListener.onGroupSelected(groupId);
                }
            }
        }

        @Override
        public void onCategorySelected(final int position, final long groupId) {
            if (labelRecyclerView != null) {
                // scrollToPosition first brings the item into the layout so findViewByPosition can
                // return it after the 100 ms delay. If the child is still not laid out, centering
                // is skipped.
                labelRecyclerView.scrollToPosition(position);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View child = layoutManager.findViewByPosition(position);
                        if (child == null) {
                            return;
                        }
                        int childWidth = child.getMeasuredWidth();
                        // The offset moves the child's center to the list's center. For example,
                        // left 300 and width 80 in a 400-wide list gives 300 - 200 + 40 = 140, a
                        // 140 px scroll to the right; a negative offset scrolls left.
                        int offset = child.getLeft() - labelRecyclerView.getMeasuredWidth() / 2 + childWidth / 2;
                        labelRecyclerView.smoothScrollBy(offset, 0);
                        Log.d(TAG, "groupToCenter childWidth = " + childWidth + " left = " + child.getLeft() + " offset = " + offset);
                    }
                }, 100);
            }
        }
    };

    FilterPanelDataListener filterDataListener = new FilterPanelDataListener() {
        @Override
        public void onFilterUpdated(FilterInfo info, long specific, boolean needSync) {

        }
        @Override
        public void onDataChanged() {
            // The full label list is rebuilt on every data change; the elapsed uptime in ms is
            // only logged.
            long startTimeMs = SystemClock.uptimeMillis();
            if (adapter != null) {
                adapter.setLabels(loadGroupLabels());
            }
            long endTimeMs = SystemClock.uptimeMillis();
            Log.d(TAG, "notify cost = " + (endTimeMs - startTimeMs));
        }
    };

    OnClickListener managerClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (groupBarListener != null) {
                groupBarListener.onManagerClick();
            }
            HashMap<String, Object> hashMap = new HashMap<>();
            // With the new pipeline, enter_from is "camera" and type is "unknown". Otherwise
            // enter_from is "edit_page", with type "pic" when CaptureSettings.getDefaultId() is
            // 1001 and "video" for any other id.
            hashMap.put("enter_from", CaptureSettings.isUseNewPipeline() ? "camera" : "edit_page");
            if (!CaptureSettings.isUseNewPipeline()) {
                hashMap.put("type", CaptureSettings.getDefaultId() == 1001 ? "pic" : "video");
            } else {
                hashMap.put("type", "unknown");
            }
            ReportManager.getInstance().reportEvent("click_filter_management", hashMap, new StatsPltf[]{StatsPltf.TOUTIAO});

        }
    };

    void setupAdapter() {
        adapter = new FilterCategoryAdapter(mContext);
        // Labels and the select listener are set before the adapter is attached to the
        // RecyclerView.
        adapter.setLabels(loadGroupLabels());
        adapter.setCategorySelectListener(adapterListener);
        labelRecyclerView.setAdapter(adapter);
    }

    public void setFullScreenRatio(boolean bfull){
        adapter.setFullScreenRatio(bfull);
        // Full-screen ratio uses the _w manager icon and any other ratio the _b icon; the adapter
        // receives the same flag.
        managerButton.setImageResource(bfull ? R.drawable.panel_ic_flm_w : R.drawable.panel_ic_flm_b);
    }

    public void setGroupBarListener(GroupBarListener listener) {
        groupBarListener = listener;
    }

    public void selectGroup(long labelId){
        adapter.selectLabel(labelId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-register after a detach; the listener set keeps a single registration.
        FilterDataManager.getInstance().addPanelChangeListener(filterDataListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This removes the panel listener that init or onAttachedToWindow registered.
        FilterDataManager.getInstance().removePanelChangeListener(filterDataListener);
    }

    /**
     * 加载组的信息
     */
    private List<FilterLabelInfo> loadGroupLabels() {
        List<FilterLabelInfo> labelInfos = FilterDataManager.getInstance().getLabelInfos();
        // The labels are copied into a new list so the removals below leave FilterDataManager's
        // list unchanged.
        List<FilterLabelInfo> categoryLabels = new ArrayList<>(labelInfos);

        final List<FilterInfo> effectList = FilterDataManager.getInstance().getPanelFilterList();

        Set<Long> categoryIds = new HashSet<>();
        for (FilterInfo filterInfo : effectList) {
            categoryIds.add(filterInfo.getLabelId());
        }

        // No panel filters means no category qualifies, so an empty list is returned.
        if (categoryIds.isEmpty()) {
            categoryLabels.clear();
            return categoryLabels;
        }

        // The loop walks backwards so each remove(i) only shifts entries already checked. For
        // example, labels with ids 1, 2 and 3 and panel filters in 1 and 3 leave labels 1 and 3.
        for (int i = categoryLabels.size() - 1; i >= 0; i--) {
            if (!categoryIds.contains(categoryLabels.get(i).getLabelId())) {
                categoryLabels.remove(i);
            }
        }
        return categoryLabels;
    }

    /**
     * 检验当前管理按钮是否有效可用
     */
    public void updateManagerButton(){
        // When refreshFilterable returns true, the button is dimmed to 0.5 and its click listener
        // removed. When it returns false, full alpha and managerClickListener are restored.
        if(adapter.refreshFilterable()){
            managerButton.setClickable(false);
            managerButton.setAlpha(.5f);
            managerButton.setOnClickListener(null);
        } else {
            managerButton.setClickable(true);
            managerButton.setAlpha(1f);
            managerButton.setOnClickListener(managerClickListener);
        }
    }

    public FilterLabelInfo getCurSelectGroupInfo(){
        // Returns null while no adapter exists.
        return adapter != null ? adapter.getSelectedLabel() : null;
    }

    public void setHadMakeupFilter(boolean had){
        hasMakeupFilter = had;
    }
    // Interface
    // ---------------------------------------------------------------------------------------------
    public interface GroupBarListener {
        /**
         * onManagerClick fires before the click report is sent; onGroupSelected receives the id of
         * the tapped group.
         */
        void onManagerClick();

        void onGroupSelected(long labelId);
    }
}
