/*
 * Turns a list of effect categories into equally wide tabs in a RecyclerView and tracks which one
 * is selected. updateFilters filters the categories by app settings, caps how many are shown and
 * sizes each tab to a share of the screen width. onBindViewHolder titles and colours each tab and
 * attaches an ItemClickListener, which changes the selected group, notifies the registered
 * GroupSelectListeners and saves the choice. The selected group name and the full-screen and
 * clickable flags are shared state, and each setter rebinds all rows through notifyDataSetChanged.
 */
package com.lemon.faceu.filter.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.events.HideSettingContentEvent;
import com.lemon.faceu.common.events.HideSettingRatioEvent;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.filter.bodytab.BodyTabStorage;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.FilterStruct;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterBarAdapter extends RecyclerView.Adapter {
    private static final int TEXT_COLOR_DARK = Color.parseColor("#FF303333");
    private static final int TEXT_COLOR_DIM = Color.parseColor("#80000000");
    private static final int TEXT_COLOR_LIGHT_DIM = Color.parseColor("#80ffffff");
    private static final int TEXT_COLOR_SELECTED = Color.parseColor("#ff32dac3");
    private static final int TEXT_COLOR_SELECTED_DIM = Color.parseColor("#8032dac3");
    /**
     * Starts empty so no rows exist before updateFilters, which replaces the whole array.
     */
    private FilterCategory[] categories = new FilterCategory[0];
    boolean clickable = true;
    private boolean fullScreen = CaptureSettings.isDefaultRatio();
    private boolean featureEnabled = AppSettings.getInstance().checkNewUser();
    /**
     * Rows actually shown: the kept category count capped at maxVisibleGroups, so categories past
     * the cap never get a row.
     */
    private int itemCount;
    /**
     * Shared by every bound row; null until updateFilters runs, and in that case rows keep their
     * inflated layout.
     */
    RelativeLayout.LayoutParams itemLayoutParams;
    private int itemWidth;
    /**
     * A set, so adding the same listener twice registers it once; notification order is not
     * defined.
     */
    private Set<GroupSelectListener> listeners = new HashSet();
    private Context mContext;
    private int maxVisibleGroups = 3;
    /**
     * Matched by category name against each row to pick its colour and to ignore clicks on the tab
     * already selected.
     */
    private String selectedGroup = "filter";
    String urlPrefix;

    class ItemClickListener implements View.OnClickListener {
        FilterCategory category;
        int position;
        ImageView tipIcon;

        ItemClickListener(int position, FilterCategory category, ImageView tipIcon) {
            this.category = category;
            this.position = position;
            this.tipIcon = tipIcon;
        }

        public void onClick(View v) {
            Logger2.i("FilterBarAdapter", "filter adapter click id is " + this.category.getCategory() + " and position is " + this.position);
            // Marked on every click of that tab, even when it is already selected or clicks are
            // disabled.
            if ("body_reshape".equals(this.category.getCategory())) {
                BodyTabStorage.markBodyTabClicked();
            }
            // Selection changes only for a different tab while clicks are enabled; otherwise only
            // the hide events below are posted.
            if (!FilterBarAdapter.this.selectedGroup.equals(this.category.getCategory()) && FilterBarAdapter.this.clickable) {
                if (this.category.getCategory().equals("filter")) {
                    this.tipIcon.getVisibility();
                }
                FilterBarAdapter.this.selectedGroup = this.category.getCategory();
                for (GroupSelectListener listener : FilterBarAdapter.this.listeners) {
                    // tipVisible is true when the tip icon's visibility is 0, that is VISIBLE.
                    listener.onGroupSelected(this.category.getCategory(), this.tipIcon.getVisibility() == 0, this.position);
                }
                FilterDataManager.getInstance().saveLastBeautyType(this.category.getCategory());
                // Full rebind so the old and new tabs swap selected and dimmed colours.
                FilterBarAdapter.this.notifyDataSetChanged();
            }
            // Posted on every click, whether or not the selection changed.
            EventBus.getInstance().post(new HideSettingContentEvent());
            EventBus.getInstance().post(new HideSettingRatioEvent());
        }
    }

    public interface GroupSelectListener {
        void onGroupSelected(String group, boolean tipVisible, int position);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView tipImage;
        ProgressBar loadingBar;
        TextView titleView;

        public ItemViewHolder(View view) {
            super(view);
            this.itemLayout = (RelativeLayout) view.findViewById(R.id.rl_filter_type_item);
            this.tipImage = (ImageView) view.findViewById(R.id.iv_filter_type_item_tip);
            this.loadingBar = (ProgressBar) view.findViewById(R.id.pb_filter_type_item_loading);
            this.titleView = (TextView) view.findViewById(R.id.tv_filter_type_title);
        }

        /**
         * Restores the default title and spinner visibility before each bind, since holders are
         * reused across positions.
         */
        void resetViewState() {
            this.titleView.setVisibility(View.VISIBLE);
            this.loadingBar.setVisibility(View.INVISIBLE);
        }
    }

    FilterBarAdapter(Context context, GroupSelectListener listener) {
        this.mContext = context;
        this.listeners.add(listener);
        // Lets RecyclerView use getItemId, which returns the position itself.
        setHasStableIds(true);
    }

    public void setSelectedGroup(String group) {
        this.selectedGroup = group;
        // Choosing body reshape while no body effect is active sets the panel's static
        // faceDetected flag. Any other group clears it only under the new pipeline and otherwise
        // leaves it as it was.
        if ("body_reshape".equals(group) && !BeautifyPanel.bodyEffectActive) {
            BeautifyPanel.faceDetected = true;
        } else if (CaptureSettings.isUseNewPipeline()) {
            BeautifyPanel.faceDetected = false;
        }
        notifyDataSetChanged();
    }

    public void updateFilters(FilterStruct filterStruct, boolean isInit) {
        boolean useNewFilterData = AppSettings.getInstance().canUseAdvancedFeatures();
        // The cap depends on the same setting that decides which categories are kept below.
        this.maxVisibleGroups = useNewFilterData ? 3 : 2;
        int size = filterStruct.getFilterCategoryList().size();
        List<FilterCategory> list = new ArrayList();
        for (int i = 0; i < size; i++) {
            String category = ((FilterCategory) filterStruct.getFilterCategoryList().get(i)).getCategory();
            boolean isFilterType = EffectUtils.isFilterType(category);
            // Filter categories are never shown; body reshape only with the advanced features
            if (useNewFilterData) {
                isFilterType = !isFilterType;
            } else {
                boolean isBodyReshapeType = EffectUtils.isBodyReshapeType(category);
                isFilterType = (isFilterType || isBodyReshapeType) ? false : true;
            }
            if (isFilterType) {
                list.add((FilterCategory) filterStruct.getFilterCategoryList().get(i));
            }
        }
        // Each tab gets the screen width divided by the visible count. For example, 1080 px with 4
        // kept categories and a cap of 3 gives 360 px each. With none kept, min is 0 and the full
        // width is used, which avoids dividing by zero.
        int min = Math.min(list.size(), this.maxVisibleGroups);
        this.itemWidth = min > 0 ? ViewUtils.getScreenWidth() / min : ViewUtils.getScreenWidth();
        // A height of -1 is MATCH_PARENT.
        this.itemLayoutParams = new RelativeLayout.LayoutParams(this.itemWidth, -1);
        this.urlPrefix = filterStruct.getUrlPrefix();
        FilterCategory[] categoryArray = new FilterCategory[list.size()];
        for (int index = 0; index < categoryArray.length; index++) {
            categoryArray[index] = (FilterCategory) list.get(index);
        }
        Logger2.i("FilterBarAdapter", "set filter bar content by filter groups " + categoryArray.length);
        this.categories = categoryArray;
        this.itemCount = this.categories.length;
        // For example, with 5 kept categories and a cap of 2, only the first 2 are ever bound.
        if (this.itemCount > this.maxVisibleGroups) {
            this.itemCount = this.maxVisibleGroups;
        }
        notifyDataSetChanged();
    }

    public void setFullScreenRatio(boolean yes) {
        this.fullScreen = yes;
        notifyDataSetChanged();
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent; the width comes from itemLayoutParams at bind time.
        View view = View.inflate(this.mContext, R.layout.filter_type_item, null);
        return new ItemViewHolder(view);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder h = (ItemViewHolder) viewHolder;
        if (this.itemLayoutParams != null) {
            h.itemLayout.setLayoutParams(this.itemLayoutParams);
        }
        // position is below itemCount, which never exceeds categories.length, so the index is in
        // range.
        FilterCategory category = this.categories[position];
        h.itemLayout.setOnClickListener(new ItemClickListener(position, category, h.tipImage));
        h.resetViewState();
        // Beautify, filter and complexion categories get fixed localized titles; any other
        // category shows its own display name.
        if (EffectUtils.isBeautifyType(category.getCategory())) {
            h.titleView.setText(this.mContext.getString(R.string.str_beauty_face));
            AccessibilityUtil.setDescription(h.itemLayout, this.mContext.getString(R.string.str_beauty_face));
        } else if (EffectUtils.isFilterType(category.getCategory())) {
            h.titleView.setText(this.mContext.getString(R.string.str_normal_filter));
        } else if (EffectUtils.isComplexionType(category.getCategory())) {
            h.titleView.setText(this.mContext.getString(R.string.face_model_bar_make_up));
        } else {
            h.titleView.setText(category.getDisplayName());
        }
        boolean selected = this.selectedGroup.equals(category.getCategory());
        TextView textView = h.titleView;
        int textColor;
        // The selected tab uses the accent colour. Other tabs are dimmed, white-based over a
        // full-screen preview and black-based otherwise.
        if (selected) {
            textColor = TEXT_COLOR_SELECTED;
        } else {
            textColor = this.fullScreen ? TEXT_COLOR_LIGHT_DIM : TEXT_COLOR_DIM;
        }
        textView.setTextColor(textColor);
        if (this.featureEnabled) {
            EffectUtils.isFilterType(category.getCategory());
        }
    }

    public int getItemCount() {
        return this.itemCount;
    }

    /**
     * Disabling clicks blocks only selection changes; taps still mark the body tab and post the
     * hide events.
     */
    public void setClickAble(boolean clickable) {
        this.clickable = clickable;
        notifyDataSetChanged();
    }

    public void addListener(GroupSelectListener listener) {
        this.listeners.add(listener);
    }

    /**
     * The position doubles as the id, so an id keeps its meaning only while the category order is
     * unchanged.
     */
    public long getItemId(int position) {
        return (long) position;
    }
}
