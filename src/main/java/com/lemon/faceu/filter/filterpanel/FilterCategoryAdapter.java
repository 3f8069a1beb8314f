/*
 * Backs a RecyclerView of filter category labels, adds a built-in collection label, and tracks
 * which label is selected. setLabels fills two parallel lists, the label objects and their ids.
 * selectLabel and getSelectedLabel search these lists by index. Each row is compared by id against
 * selectedLabelId to pick one of the two text colors computed by updateColors. Row taps go through
 * CategoryClickListener, which selects the label, reports the event and informs the registered
 * CategorySelectListener; refreshFilterable can put every row into a dimmed, non-clickable state.
 */
package com.lemon.faceu.filter.filterpanel;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.db.room.entity.FilterLabelInfo;
import com.lemon.faceu.libfilter.R;
import com.lm.components.networks.NetworkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FilterCategoryAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<FilterLabelInfo> labelInfos;
    /**
     * Parallel to labelInfos: index i holds the id of labelInfos.get(i), so indexOf on this list
     * yields the adapter position.
     */
    private List<Long> labelIds;
    private int unselectedTextColor;
    private int selectedTextColor;
    private CategorySelectListener listener;
    private boolean fullScreen;
    /**
     * Stores an id rather than a position, so it still matches the right row after setLabels
     * reorders labels; it stays 0 until selectLabel stores a known id.
     */
    private long selectedLabelId;
    /**
     * Set only by refreshFilterable; while true, every bound row is dimmed and has no click
     * listener.
     */
    private boolean filterDisabled;

    FilterCategoryAdapter(Context context) {
        this.labelInfos = new ArrayList<>();
        this.labelIds = new ArrayList<>();
        this.fullScreen = CaptureSettings.isDefaultRatio();
        this.mContext = context;
        this.updateColors();
    }

    /**
     * A null list leaves the current labels untouched. A non-empty list is changed in place: the
     * collection label is inserted at index 1 of the caller's list before copying, so [A, B]
     * becomes [A, collection, B] here. An empty list yields just [collection].
     */
    void setLabels(List<FilterLabelInfo> paramList) {
        if (paramList == null) {
            return;
        }
        this.labelInfos.clear();
        // The collection label goes second, or first when there are no other labels
        if (paramList.size() >= 1) {
            paramList.add(1, createCollectionLabel());
        } else {
            this.labelInfos.add(createCollectionLabel());
        }

        this.labelInfos.addAll(paramList);
        // Rebuilt after labelInfos so both lists keep the same length and order.
        this.labelIds.clear();
        Iterator<FilterLabelInfo> iterator = this.labelInfos.iterator();
        while (iterator.hasNext()) {
            this.labelIds.add(iterator.next().getLabelId());
        }

        // notifyDataSetChanged is called only on the main thread; calls from other threads post it
        // to the main looper, after the lists have already been replaced.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.notifyDataSetChanged();
        } else {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    FilterCategoryAdapter.this.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * The colors depend on fullScreen, so they are recomputed before every row is rebound.
     */
    void setFullScreenRatio(boolean value) {
        this.fullScreen = value;
        this.updateColors();
        this.notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterCategoryAdapter.CategoryViewHolder(
            LayoutInflater.from(this.mContext).inflate(R.layout.filter_panel_group_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FilterLabelInfo labelInfo = this.labelInfos.get(position);
        FilterCategoryAdapter.CategoryViewHolder categoryViewHolder =
                (FilterCategoryAdapter.CategoryViewHolder) holder;
        categoryViewHolder.bind(position, labelInfo);
        // Disabled rows lose their listener and get a content description prefixed with
        // "collection" plus the id. Enabled rows get a new listener that captures this position
        // and label.
        if (this.filterDisabled) {
            categoryViewHolder.rootView.setClickable(false);
            categoryViewHolder.rootView.setAlpha(0.5f);
            categoryViewHolder.rootView.setOnClickListener((OnClickListener) null);

            AccessibilityUtil.setContentDescription(categoryViewHolder.rootView, "collection" + labelInfo.getLabelId());
        } else {
            categoryViewHolder.rootView.setClickable(true);
            categoryViewHolder.rootView.setAlpha(1.0f);
            categoryViewHolder.rootView.setOnClickListener(
                    new CategoryClickListener(position, labelInfo));

            AccessibilityUtil.setContentDescription(categoryViewHolder.rootView, String.valueOf(labelInfo.getLabelId()));
        }
    }

    @Override
    public int getItemCount() {
        return this.labelInfos.size();
    }

    void setCategorySelectListener(CategorySelectListener ls) {
        this.listener = ls;
    }

    /**
     * The unselected color depends only on fullScreen. The selected color depends first on whether
     * the primary filter set is active, and only in that case on fullScreen. Both are recomputed
     * only in the constructor and in setFullScreenRatio.
     */
    private void updateColors() {
        this.unselectedTextColor = this.fullScreen ? ContextCompat.getColor(this.mContext, R.color.white_seventy_percent)
                : ContextCompat.getColor(this.mContext, R.color.common_black_sixty_percent);
        FilterDataManager dataManager = FilterDataManager.getInstance();
        this.selectedTextColor = dataManager.isFilterSetPrimary()
                ? (this.fullScreen ? -1 : ContextCompat.getColor(this.mContext, R.color.common_black))
                : Color.parseColor("#FF3ED2C4");
    }

    /**
     * Ids missing from labelIds are ignored entirely. A known id rebinds the rows only when the
     * selection actually changes, but the listener is told every time, e.g. selecting the
     * collection label in [A, collection, B] reports position 1.
     */
    void selectLabel(long labelId) {
        int ind = this.labelIds.indexOf(labelId);
        if (ind >= 0) {
            if (this.selectedLabelId != labelId) {
                this.selectedLabelId = labelId;
                this.notifyDataSetChanged();
            }

            if (this.listener != null) {
                this.listener.onCategorySelected(ind, labelId);
            }
        }

    }

    /**
     * Built anew on each setLabels call; FAVORITE_GROUP_ID is the id that click handling and the
     * panel adapter use to recognise the collection row.
     */
    private FilterLabelInfo createCollectionLabel() {
        FilterLabelInfo labelInfo = new FilterLabelInfo();
        labelInfo.setLabelId(FilterPanelConstants.FAVORITE_GROUP_ID);
        labelInfo.setRemarkName("collection");
        labelInfo.setDisplayName(this.mContext.getString(R.string.str_item_collection_filter));
        labelInfo.setCategory("filter");
        return labelInfo;
    }

    /**
     * Chooses stored time A or B depending on which filter set is primary and looks up the effect
     * for it. An effect whose filterable flag is 0 disables the rows, and a missing effect leaves
     * them enabled. Rows are rebound only when the state flips; the new disabled state is
     * returned.
     */
    public boolean refreshFilterable() {
        long filterTime;
        if (FilterDataManager.getInstance().isFilterSetPrimary()) {
            filterTime = CaptureSettings.getTimeA();
        } else {
            filterTime = CaptureSettings.getTimeB();

        }

        boolean wasDisabled = this.filterDisabled;
        EffectInfo effectInfo = EffectStorage.getInstance().getEffect(filterTime);
        if (effectInfo != null) {
            this.filterDisabled = effectInfo.getIsFilterable() == 0;
        } else {
            this.filterDisabled = false;
        }

        if (wasDisabled != this.filterDisabled) {
            this.notifyDataSetChanged();
        }

        return this.filterDisabled;
    }

    FilterLabelInfo getSelectedLabel() {
        // Null when nothing matching is selected, e.g. before any selectLabel call or after
        // setLabels dropped the selected id.
        int labelPosition = this.labelIds.indexOf(this.selectedLabelId);
        return labelPosition >= 0 && labelPosition < this.labelInfos.size() ? this.labelInfos.get(labelPosition) : null;
    }

    interface CategorySelectListener {
        /**
         * Called on every row tap, even when the tap changed no selection.
         */
        void onCategoryClick(long labelId);

        /**
         * Called from selectLabel with the label's position and id whenever the id is in the list.
         */
        void onCategorySelected(int position, long labelId);
    }

    class CategoryClickListener implements OnClickListener {
        int position;
        FilterLabelInfo labelInfo;

        CategoryClickListener(int position, FilterLabelInfo labelInfo) {
            this.position = position;
            this.labelInfo = labelInfo;
        }

        @Override
        public void onClick(View view) {
            // The collection label is selected and reported only while the panel's collection list
            // has entries; any other label always is.
            if (this.labelInfo.getLabelId() != FilterPanelConstants.FAVORITE_GROUP_ID ||
                    FilterDataManager.getInstance().getPanelBeautyList().size() > 0) {
                FilterCategoryAdapter.this.selectLabel(this.labelInfo.getLabelId());
                Map<String, String> args = new HashMap<>();
                args.put("filter_category", this.labelInfo.getRemarkName());
                args.put("filter_category_id", String.valueOf(this.labelInfo.getLabelId()));
                ReportManager.getInstance().reportEvent("click_special_effect_filter_category", args,
                        new StatsPltf[]{StatsPltf.TOUTIAO});
            }

            if (FilterCategoryAdapter.this.listener != null) {
                FilterCategoryAdapter.this.listener.onCategoryClick(this.labelInfo.getLabelId());
            }
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        View rootView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView.findViewById(R.id.rl_item_root);
            this.labelView = (TextView) itemView.findViewById(R.id.tv_label);
        }

        /**
         * A row is highlighted only once selectLabel has stored its id.
         */
        void bind(int position, FilterLabelInfo info) {
            this.labelView.setText(info.getDisplayName());
            boolean isSelected = FilterCategoryAdapter.this.selectedLabelId == info.getLabelId();
            NetworkLog.i("jdoe",
                    "mCurSelectId:" + FilterCategoryAdapter.this.selectedLabelId + ", " +
                    "labelInfo.getLabelId():" + info.getLabelId() + ", isSelected:" + isSelected);
            this.labelView.setTextColor(
                    isSelected ? FilterCategoryAdapter.this.selectedTextColor : FilterCategoryAdapter.this.unselectedTextColor);
        }
    }
}
