/*
 * Shows one beauty or makeup category as a row of tappable icons in a RecyclerView, and tracks
 * each item's download and selection state. setFilterContent runs on the main thread through
 * mUiHandler. It copies the category's FilterInfo list into filterInfos, seeds downloadStatusMap
 * from FilterStorageV2 and sizes the items. onBindViewHolder then draws each item from these
 * fields and from selectedFilterIds, which maps a category name to its selected resource id. A tap
 * goes through ItemClickListener, which starts a download through FilterLoadManager, opens a
 * sub-category, or records the selection and tells the FilterSelectListener; refreshItemStatus
 * later re-reads one item from storage and redraws only its row.
 */
package com.lemon.faceu.filter.beauty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.events.HideSettingContentEvent;
import com.lemon.faceu.common.events.HideSettingRatioEvent;
import com.lemon.faceu.common.events.ShowTipsEvent;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.FilterLoadManager;
import com.lemon.faceu.filter.data.FilterUiDataManager;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.filter.report.FilterPageReport;
import com.lemon.faceu.filter.view.OnTouchRelativeLayout;
import com.lemon.faceu.filter.view.TwoFaceIcon;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.plugin.camera.middleware.AlternateBeautyMiddleware;
import com.lemon.faceu.plugin.camera.middleware.DefaultBeautyMiddleware;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.DimenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder casts each holder to BeautyViewHolder;
 * onCreateViewHolder only ever creates that type.
 */
public class BeautyAdapter extends RecyclerView.Adapter {
    /**
     * Used as the left and right margin of every item's content layout, while PANEL_PADDING_LARGE
     * is its top margin.
     */
    public final static int PANEL_PADDING_SMALL = DimenUtils.dpToPx(2.0F);
    public final static int PANEL_PADDING_LARGE = DimenUtils.dpToPx(12.0F);
    private Context mContext;
    private String mCategory;
    /**
     * Taken when filterInfos is replaced and when one element is updated in place in
     * updateFilterInfo; the reads in onBindViewHolder and ItemClickListener do not take it.
     */
    private Object mDataLock = new Object();
    /**
     * Starts as an empty array rather than null, so the length checks in onBindViewHolder and
     * updateFilterInfo work before any content is set.
     */
    private FilterInfo[] filterInfos = new FilterInfo[0];
    /**
     * Kept apart from filterInfos.length and returned by getItemCount; it is set from the new
     * array's length in setFilterContent and reset to 0 in clear.
     */
    private int itemCount = 0;
    /**
     * Holds the base item width read from FilterUiDataManager.getFilterItemSize(), and
     * setFilterContent uses it as the width of one slot.
     */
    private int screenWidth;
    /**
     * Maps a category name to the resource id selected in it; it is reloaded from
     * FilterDataManager on every content change and in reloadSelectedState, and written by a
     * successful tap.
     */
    private HashMap<String, Long> selectedFilterIds = new HashMap<>();
    private FilterSelectListener selectListener;
    private String mPrefix;
    private boolean disabled = false;
    private boolean fullScreen; //是否是全屏
    private Handler mUiHandler;
    /**
     * Maps a resource id to its download status. Only ids that storage returns get an entry, a tap
     * on an item without an entry does nothing, and entries are never removed, so ids from earlier
     * categories stay. DOWNLOAD_STATUS_LOADING marks a download that this adapter started.
     */
    private HashMap<Long, Integer> downloadStatusMap;
    /**
     * Holds the last unselected text color written in onBindViewHolder; the disabled branch there
     * reuses it for the name text.
     */
    private int currentTextColor;
    private int normalTextColor;
    private int selectedTextColor;
    /**
     * Copy of the last accepted FilterCategory. It is set in the same runnable as contentState, so
     * it is non-null whenever contentState is content_show.
     */
    private FilterCategory category;
    private HashSet<Long> resourceIdSet = new HashSet<>();
    private static Map<String, Integer> iconResMap = new HashMap<>();
    /**
     * Read once in the constructor and passed to getCategoryIds each time the selection map is
     * reloaded.
     */
    private boolean localResEnabled;
    private int itemWidth;
    /**
     * Template built in setFilterContent and null until the first content arrives; each bind
     * copies it instead of sharing it.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;

    private static final String TAG = "BeautyAdapter";

    /**
     * The only download status given a name; the other statuses are compared as bare numbers in
     * updateDownloadState and ItemClickListener.
     */
    private static final int DOWNLOAD_STATUS_LOADING = 6;

    static {
        // Keys are category names as returned by FilterInfo.getCategory(); onBindViewHolder looks
        // them up only for sub-category items.
        iconResMap.put("blusher", R.drawable.panel_ic_blusher_w);
        iconResMap.put("lipstick", R.drawable.panel_ic_lipstick_w);
        iconResMap.put("eyebrows", R.drawable.panel_ic_eyebrows_w);
        iconResMap.put("shadow", R.drawable.panel_ic_shadow_w);
        iconResMap.put("eye shadow", R.drawable.panel_ic_eyeshadow_w);
        iconResMap.put("eyeliner", R.drawable.panel_ic_eyeliner_w);
        iconResMap.put("hair coloring", R.drawable.panel_ic_haircoloring_w);
        iconResMap.put("contacts", R.drawable.panel_ic_contacts_w);
    }

    /**
     * Replaces the whole array under mDataLock; the FilterInfo elements themselves are not copied.
     */
    private void setFilterInfos(FilterInfo[] screenInfo) {
        synchronized (mDataLock) {
            this.filterInfos = screenInfo;
        }
    }

    private ContentState contentState = ContentState.content_none;

    /**
     * Only changes the flag and rebinds; colors, tints and placeholders are chosen from fullScreen
     * during binding, and currentTextColor is recomputed on the next unselected bind.
     */
    public void setFullScreenRatio(boolean isFullScreen) {
        this.fullScreen = isFullScreen;
        notifyDataSetChanged();
    }

    public interface FilterSelectListener {
        void onFilterSelected(int pos, FilterInfo filterInfo);

        void onSubCategoryClicked(String category);
    }

    /**
     * fullScreen starts from CaptureSettings.isDefaultRatio(), and in that case the text starts
     * white. The handler uses the main looper, so runnables posted by setFilterContent and
     * setDisabled run on the UI thread whichever thread calls them.
     */
    public BeautyAdapter(Context context, FilterSelectListener listener) {
        this.mContext = context;
        this.screenWidth = FilterUiDataManager.getFilterItemSize();
        setHasStableIds(true);
        fullScreen = CaptureSettings.isDefaultRatio();
        this.selectListener = listener;
        downloadStatusMap = new HashMap<>();
        mUiHandler = new Handler(Looper.getMainLooper());
        selectedTextColor = ContextCompat.getColor(mContext, R.color.app_color);
        localResEnabled = FilterDataManager.getInstance().isFilterSetPrimary();
        normalTextColor = ContextCompat.getColor(mContext, R.color.common_black);
        currentTextColor = fullScreen ? Color.WHITE : normalTextColor;
    }

    /**
     * Empties the list held by category, zeroes the count and array, and rebinds right away, so it
     * must run on the main thread. Called from setFilterContent, it empties the adapter's new copy
     * of the category, not the caller's object.
     */
    public void clear() {
        if (category != null) {
            category.setFilterInfoList(Collections.<FilterInfo>emptyList());
        }
        itemCount = 0;
        setFilterInfos(new FilterInfo[0]);
        notifyDataSetChanged();
    }

    /**
     * All the work is posted to mUiHandler, so it runs on the main thread and in the same order as
     * the runnables posted by setDisabled.
     */
    public void setFilterContent(final String prefix, final FilterCategory filterCategory) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The "filter" category is rejected before any field changes, so the content shown
                // before stays as it was.
                if ("filter".equals(filterCategory.getCategory())) {
                    Logger2.i(TAG, "set up old filter content, ignore");
                    return;
                }
                Logger2.i(TAG, "setFilterContent : " + filterCategory.getCategory());
                contentState = ContentState.content_show;
                mPrefix = prefix;
                selectedFilterIds = FilterDataManager.getInstance().getCategoryIds(localResEnabled);
                mCategory = filterCategory.getCategory();
                // The stored category is a new FilterCategory built from the argument; clear()
                // below then empties this stored copy's list, while the local filterInfoList keeps
                // the items.
                category = new FilterCategory(filterCategory);
                screenWidth = FilterUiDataManager.getFilterItemSize();
                List<FilterInfo> filterInfoList = filterCategory.getFilterInfoList();
                // When the list is null, contentState, mPrefix, the selection map and category are
                // already updated, but the array, count and layout template from the previous
                // content are kept and no rebind is triggered.
                if (filterInfoList == null) {
                    Logger2.e(TAG, "setFilterContent by groups is null");
                    return;
                }
                Logger2.i(TAG, "setFilterContent by groups size " + filterInfoList.size());
                FilterInfo[] filterInfoArr = new FilterInfo[filterInfoList.size()];
                for (int i = 0; i < filterInfoList.size(); i++) {
                    filterInfoArr[i] = filterInfoList.get(i);
                }
                // clear() resets the count and array and notifies first, then the new array and
                // count replace them and the final notifyDataSetChanged draws them, all inside
                // this one runnable.
                clear();
                setFilterInfos(filterInfoArr);
                itemCount = filterInfos.length;
                List<Long> ids = new ArrayList<>();
                for (FilterInfo filterInfo : filterInfos) {
                    ids.add(filterInfo.getResourceId());
                }
                // Download status is read from storage in one batch for all ids in the new list;
                // items that storage does not return get no entry and their taps are ignored.
                List<FilterInfo> filterList = FilterStorageV2.getInstance().getFiltersByIds(ids);
                for (FilterInfo filterInfo : filterList) {
                    if (filterInfo != null) {
                        downloadStatusMap.put(filterInfo.getResourceId(), filterInfo.getDownloadStatus());
                    }
                }
                // More than six items keep the base slot width and scroll. Zero items take this
                // branch too, which keeps the division below from dividing by zero.
                if (itemCount > 6 || itemCount == 0) {
                    itemLayoutParams = new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    itemLayoutParams.topMargin = PANEL_PADDING_LARGE;
                    itemLayoutParams.leftMargin = PANEL_PADDING_SMALL;
                    itemLayoutParams.rightMargin = PANEL_PADDING_SMALL;
                } else {
                    // Up to six items share the width of six slots. For example, with screenWidth
                    // 100 and 4 items, each item is 100 * 6 / 4 = 150 wide; with 6 items it is
                    // 100, the same as the default.
                    itemWidth = screenWidth * 6 / itemCount;
                    itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    itemLayoutParams.topMargin = PANEL_PADDING_LARGE;
                    itemLayoutParams.leftMargin = PANEL_PADDING_SMALL;
                    itemLayoutParams.rightMargin = PANEL_PADDING_SMALL;
                }
                notifyDataSetChanged();
            }
        });
    }

    // Reloads the filter from storage and refreshes its row, both on the main thread.
    @SuppressLint("CheckResult")
    public void refreshItemStatus(final long resourceId) {
        Observable.just(resourceId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long resourceId) throws Exception {
                        return updateFilterInfo(resourceId);
                    }
                })
                .filter(new Predicate<Integer>() {
                    @Override
                    public boolean test(Integer index) throws Exception {
                        // A -1 from updateFilterInfo means no row matches the id, so the chain
                        // ends here and no row is notified.
                        return index != -1;
                    }
                }).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer index) throws Exception {
                        notifyItemChanged(index);
                    }
                });
    }

    /**
     * Runs on the main thread from refreshItemStatus. Returns the item's index, or -1 when the
     * list is empty, the id is not in storage, or the id is not in the current list. The matching
     * entry is updated in place through copy, so holders and click listeners keep the same object.
     */
    int updateFilterInfo(long resourceId) {
        if (filterInfos == null || filterInfos.length == 0) {
            return -1;
        }
        int index = -1;
        FilterInfo filterInfo = FilterStorageV2.getInstance().getFilterById(resourceId);
        if (filterInfo == null) {
            return index;
        }
        synchronized (mDataLock) {
            for (int i = 0; i < filterInfos.length; ++i) {
                if (filterInfos[i].getResourceId() == resourceId) {
                    index = i;
                    filterInfos[index].copy(filterInfo);
                    // Writing the stored status into the map replaces the DOWNLOAD_STATUS_LOADING
                    // set by a tap, so the next bind shows the real state and a later tap can
                    // reach the selection step.
                    downloadStatusMap.put(filterInfos[index].getResourceId(), filterInfo.getDownloadStatus());
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the root's layout params from XML are not
        // applied; they are set here as wrap width and a fixed height from
        // choose_filter_content_height.
        View view = View.inflate(mContext, R.layout.beauty_filter_item, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) mContext.getResources().getDimension(R.dimen.choose_filter_content_height)));
        return new BeautyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        BeautyViewHolder viewHolder = (BeautyViewHolder) vh;
        // Each bound item's contentLayout gets its own copy of itemLayoutParams, so the margin and
        // rule edits made further down through getLayoutParams() stay with that item.
        if (itemLayoutParams != null) {
            viewHolder.contentLayout.setLayoutParams(new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) itemLayoutParams));
        }
        // Before the first accepted setFilterContent, an item only loses its click listener and
        // nothing else is drawn.
        if (contentState == ContentState.content_none) {
            viewHolder.touchLayout.setOnClickListener(null);
        } else {
            // Guards against binding after clear() emptied the array while a position is still
            // being bound.
            if (filterInfos.length == 0) {
                Logger2.e(TAG, "empty filter items");
                return;
            }
            final FilterInfo filterInfo = filterInfos[position];
            final Long resourceId = Long.valueOf(filterInfo.getResourceId());
            String name = filterInfo.getDisplayName();
            int localResId = 0;
            // Sub-category rows take their drawable from iconResMap by category, when it has one.
            // Makeup ids always use the disabled drawable. A localResId of 0 means the icon is
            // loaded from URLs instead.
            if (filterInfo.isSubCategory() && iconResMap.containsKey(filterInfo.getCategory())) {
                localResId = iconResMap.get(filterInfo.getCategory());
            }
            if (EffectUtils.isMakeupId(resourceId)) {
                localResId = R.drawable.panel_ic_disable_w;
            }
            final boolean useLocalRes = localResId != 0;
            viewHolder.setUseLocalRes(useLocalRes);
            viewHolder.setBuiltIn(EffectUtils.isMakeupId(resourceId));

            AccessibilityUtil.setContentDescription(viewHolder.contentLayout, name);

            // An item with no name hides its text and centers its content with no top margin,
            // except in the "filter" category.
            if (TextUtils.isEmpty(name) && !category.getCategory().equals("filter")) {
                viewHolder.nameText.setVisibility(View.GONE);
                RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
                iconLp.topMargin = 0;
                iconLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                viewHolder.contentLayout.setLayoutParams(iconLp);
            } else {
                // Local non-makeup icons push the name down by a dimen; the other cases restore
                // the margin read from the inflated layout, which undoes the change when a holder
                // is recycled.
                if (useLocalRes && !EffectUtils.isMakeupId(resourceId)) {
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) viewHolder.nameText.getLayoutParams();
                    layoutParams.topMargin = (int) mContext.getResources().
                            getDimension(R.dimen.beauty_panel_local_res_tv_margin_top);
                } else {
                    ((RelativeLayout.LayoutParams) viewHolder.nameText.getLayoutParams()).topMargin = viewHolder.defaultNameTopMargin;
                }
                // RelativeLayout.LayoutParams.removeRule exists only from API 17, so on older
                // devices the height and margin changes in this block are skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
                    if (useLocalRes && !EffectUtils.isMakeupId(resourceId)) {
                        iconLp.height = (int) mContext.getResources().
                                getDimension(R.dimen.beauty_panel_local_res_icon_width);
                    } else {
                        iconLp.height = (int) mContext.getResources().getDimension(R.dimen.choose_filter_icon_width);
                        iconLp.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    }
                    iconLp.topMargin = DimenUtils.dpToPx(12.0F);
                    viewHolder.contentLayout.setLayoutParams(iconLp);
                }
                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.nameText.setText(name);
            }

            // Each bind creates a new listener holding this position and FilterInfo, so after a
            // rebind taps use the current ones.
            viewHolder.touchLayout.setOnClickListener(new ItemClickListener(viewHolder, position, filterInfo));
            // The icon is cleared only when the holder's tag holds a different resource id or
            // none, so rebinding the same resource keeps its current image.
            if (viewHolder.iconView.getTag(R.id.filter_id_key) == null
                    || ((Long) viewHolder.iconView.getTag(R.id.filter_id_key)).longValue() != resourceId) {
                viewHolder.iconView.clear();
            }
            viewHolder.iconView.setTag(R.id.filter_id_key, resourceId);
            // Local icons pass the drawable id as a string for both the normal and the selected
            // image and are tinted with a color filter. Makeup ids keep the standard icon height
            // and are centered, while the other local icons are square.
            if (useLocalRes) {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) viewHolder.iconView.getLayoutParams();
                layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.beauty_panel_local_res_icon_width);
                if (EffectUtils.isMakeupId(resourceId)) {
                    layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.choose_filter_icon_width);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                } else {
                    layoutParams.height = (int) mContext.getResources().
                            getDimension(R.dimen.beauty_panel_local_res_icon_width);
                }
                viewHolder.iconView.setLayoutParams(layoutParams);
                viewHolder.iconView.setLocalResIgnorePress(EffectUtils.isMakeupId(resourceId));
                viewHolder.iconView.setUseLocalRes(true);
                viewHolder.iconView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
                viewHolder.iconView.loadUrls(mContext, String.valueOf(localResId), String.valueOf(localResId));
                viewHolder.iconView.setColorFilter(fullScreen ? Color.WHITE : normalTextColor);
                viewHolder.iconView.setFullScreenRatio(fullScreen);
            } else {
                // URL icons drop any tint left from a local-res bind. They build both image URLs
                // by adding mPrefix in front, and fullScreen picks the placeholder.
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) viewHolder.iconView.getLayoutParams();
                layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.choose_filter_icon_width);
                layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.choose_filter_icon_width);
                viewHolder.iconView.setLayoutParams(layoutParams);
                viewHolder.iconView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                viewHolder.iconView.setUseLocalRes(false);
                viewHolder.iconView.setColorFilter(null);
                String url = mPrefix + filterInfo.getIcon();
                String selectedUrl = mPrefix + filterInfo.getIconSelected();
                if (fullScreen) {
                    viewHolder.iconView.setPlaceHolder(R.drawable.ic_beauty_place_holder_b);
                } else {
                    viewHolder.iconView.setPlaceHolder(R.drawable.ic_beauty_place_holder_w);
                }
                viewHolder.iconView.loadUrls(mContext, url, selectedUrl);
            }
            // An item shows as selected only when it is not a sub-category and the map entry for
            // mCategory equals its resource id. A selected local icon is tinted with a fixed
            // color, and the editing tip is hidden here in both cases.
            if (selectedFilterIds != null) {
                if (filterInfo.isSubCategory() || selectedFilterIds.get(mCategory) == null ||
                        selectedFilterIds.get(mCategory).longValue() != resourceId) {
                    viewHolder.iconView.setSelected(false);
                    if (useLocalRes) {
                        viewHolder.iconView.setColorFilter(fullScreen ? Color.WHITE : normalTextColor);
                    }
                    // This is the only place currentTextColor is updated during binding, so a
                    // disabled item takes the color from the last unselected bind.
                    currentTextColor = fullScreen ? Color.WHITE : normalTextColor;
                    viewHolder.nameText.setTextColor(currentTextColor);
                } else {
                    viewHolder.iconView.setSelected(true);
                    if (useLocalRes) {
                        viewHolder.iconView.setColorFilter(0xFF32DAC3);
                    }
                    viewHolder.nameText.setTextColor(selectedTextColor);
                }
                viewHolder.editingTip.setVisibility(View.GONE);
            } else {
                viewHolder.iconView.setSelected(false);
            }

            final String categoryKey = filterInfo.getCategory();
            updateDownloadState(filterInfo, viewHolder);
            // A sub-category shows the editing tip when the id selected for its category is not a
            // makeup id; this overrides the GONE set in the selection step above.
            if (filterInfo.isSubCategory()) {
                Long childId = selectedFilterIds.get(categoryKey);
                if (!EffectUtils.isMakeupId(childId)) {
                    viewHolder.editingTip.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.editingTip.setVisibility(View.GONE);
                }
            }

            // Disabled items clear the clickable flag, so a tap only shows the conflict tip. They
            // also lose the selected look and dim the content to 0.27 and the name to 0.5.
            if (disabled) {
                viewHolder.clickable = false;
                viewHolder.iconView.setSelected(false);
                viewHolder.editingTip.setVisibility(View.GONE);
                viewHolder.contentLayout.setAlpha(0.27f);
                viewHolder.nameText.setAlpha(0.5f);
                viewHolder.nameText.setTextColor(currentTextColor);
            } else {
                viewHolder.clickable = true;
                viewHolder.contentLayout.setAlpha(1f);
                viewHolder.nameText.setAlpha(1f);
            }
        }
    }

    /**
     * Sub-category items always show the normal state. Otherwise status 2 shows refresh,
     * DOWNLOAD_STATUS_LOADING shows loading, and any other status shows normal. An id with no
     * entry calls no state method, so the holder keeps whatever state its views already had.
     */
    void updateDownloadState(FilterInfo filterInfo, final BeautyViewHolder holder) {
        if (filterInfo == null) {
            return;
        }
        if (filterInfo.isSubCategory()) {
            holder.showNormal();
        } else if (downloadStatusMap.containsKey(filterInfo.getResourceId())) {
            Integer status = downloadStatusMap.get(filterInfo.getResourceId());
            // A null value in the map is treated as status 0 and drawn as normal.
            if (status == null) {
                status = 0;
            }
            holder.showNormal();
            switch (status) {
                case 2:
                    holder.showRefresh();
                    break;
                case DOWNLOAD_STATUS_LOADING:
                    holder.showLoading();
                    break;
                case 3:
                    holder.showNormal();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * With stable ids turned on in the constructor, the id identifies a position and not a
     * resource, so the same slot keeps its id when the content changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The flag is set at once, but the rebind is posted to the main-thread handler, so callers on
     * other threads still get the redraw on the UI thread.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Notifies directly, so it must be called on the main thread.
     */
    public void reloadSelectedState() {
        selectedFilterIds = FilterDataManager.getInstance().getCategoryIds(localResEnabled);
        notifyDataSetChanged();
    }

    // Picks the tip shown when an item is tapped while the panel is disabled.
    private String getConflictMessage() {
        // Checked in this order: beauty unavailable, then a filter id other than -413, then the
        // filter-only message. the old-beauty flag picks which configuration is read.
        if (CaptureSettings.isUseOldBeauty() ? !AlternateBeautyMiddleware.isBeautyAvailable()
                : !DefaultBeautyMiddleware.isBeautyAvailable()) {
            return mContext.getString(R.string.str_beauty_confilct_with_effect);
        }
        if ((CaptureSettings.isUseOldBeauty() ? CaptureSettings.getTimeB()
                : CaptureSettings.getTimeA()) != -413L) {
            return mContext.getString(R.string.str_beauty_confilct_with_effect_and_filter);
        }
        return mContext.getString(R.string.str_beauty_conflict_with_filter);
    }

    /**
     * Holds the position, holder and FilterInfo captured when the item was bound; resourceId is
     * read once here.
     */
    class ItemClickListener implements View.OnClickListener {
        int position;
        BeautyViewHolder holder;
        FilterInfo filterInfo;
        long resourceId;

        ItemClickListener(BeautyViewHolder holder, int position, FilterInfo filterInfo) {
            this.position = position;
            this.holder = holder;
            this.filterInfo = filterInfo;
            resourceId = filterInfo.getResourceId();
        }

        @Override
        public void onClick(View view) {
            // Both hide events are posted on every tap, before the clickable check.
            EventBus.getInstance().post(new HideSettingContentEvent());
            EventBus.getInstance().post(new HideSettingRatioEvent());
            // The flag is false only for disabled items, and getConflictMessage picks the tip's
            // text.
            if (!holder.clickable){
                ShowTipsEvent showTipsEvent = new ShowTipsEvent(getConflictMessage(), -34182, 2000, 0);
                EventBus.getInstance().post(showTipsEvent);
                return;
            }
            // A facial-makeup sub-category opens its category through the listener and skips the
            // download and selection steps.
            if (EffectUtils.isFacialMakeupType(filterInfo.getCategory())
                    && filterInfo.isSubCategory()) {
                selectListener.onSubCategoryClicked(filterInfo.getCategory());
                return;
            }
            // No entry means storage had no record for this id when the content was set, so the
            // tap is ignored.
            if (downloadStatusMap.get(resourceId) == null) {
                return;
            }

            final int status = downloadStatusMap.get(resourceId);
            if (status == DOWNLOAD_STATUS_LOADING) {
                return;
            }
            // Status 1 is marked as loading and redrawn, but no load task is posted.
            if (status == 1) {
                downloadStatusMap.put(resourceId, DOWNLOAD_STATUS_LOADING);
                notifyItemChanged(position);
                return;
            }
            // These statuses are marked loading and redrawn, and a high-level load task is posted
            // with the FilterInfo carrying the status from before the tap. The map now holds
            // DOWNLOAD_STATUS_LOADING, so the selection check below fails on this tap.
            if (status == 0 ||
                    status == 4 ||
                    status == 5 ||
                    status == 2) {
                downloadStatusMap.put(resourceId, DOWNLOAD_STATUS_LOADING);
                notifyItemChanged(position);
                filterInfo.setDownloadStatus(status);
                FilterLoadManager.getInstance().postHighLevelTask(filterInfo);
            }
            // Only status 3 selects. The map entry is written before the listener call, and the
            // listener gets the element now in filterInfos at the captured position. The click
            // report is sent only when the item was not already the selected one, so a repeat tap
            // is not reported twice.
            if (downloadStatusMap.get(resourceId) == 3) {
                holder.showNormal();
                if (selectListener != null) {
                    boolean existedPriorThanSelected = selectedFilterIds.containsKey(mCategory) &&
                            selectedFilterIds.get(mCategory).longValue() == resourceId;
                    selectedFilterIds.put(mCategory, resourceId);
                    selectListener.onFilterSelected(position, filterInfos[position]);
                    if (!existedPriorThanSelected) {
                        FilterPageReport.reportFilterItemClick(filterInfos[position]);
                    }
                }
                // A full rebind is needed so the item that was selected before is redrawn as
                // unselected.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Views are looked up once here. useLocalRes, builtIn and clickable are rewritten on every
     * bind and read by the touch listener.
     */
    class BeautyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout contentLayout;
        TwoFaceIcon iconView;
        ImageView refreshIcon;
        TextView nameText;
        private boolean useLocalRes;
        private boolean builtIn;
        private OnTouchRelativeLayout touchLayout;
        ProgressBar loadingBar;
        ImageView editingTip;
        boolean clickable = true;
        int defaultNameTopMargin;

        public BeautyViewHolder(View view) {
            super(view);
            touchLayout = (OnTouchRelativeLayout) view.findViewById(R.id.rl_beauty_item);
            contentLayout = (RelativeLayout) view.findViewById(R.id.rl_filter_item_content);
            iconView = (TwoFaceIcon) view.findViewById(R.id.iv_filter_item_icon);
            refreshIcon = (ImageView) view.findViewById(R.id.iv_filter_item_icon_refresh);
            nameText = (TextView) view.findViewById(R.id.tv_filter_item_name);
            // Taken from the inflated layout before any bind changes it, so onBindViewHolder can
            // restore the name margin on a recycled holder.
            defaultNameTopMargin = ((RelativeLayout.LayoutParams) nameText.getLayoutParams()).topMargin;
            loadingBar = (ProgressBar) view.findViewById(R.id.pb_filter_item_loading);
            editingTip = (ImageView) view.findViewById(R.id.iv_editing_tip);
            // Dims the icon and name while pressed only for local, non-built-in, clickable items.
            // It returns false so the event still reaches the click listener.
            touchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (useLocalRes && !builtIn && touchLayout.isClickable() && clickable) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                iconView.setAlpha(0.5f);
                                nameText.setAlpha(0.5f);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                iconView.setAlpha(1f);
                                nameText.setAlpha(1f);
                                break;
                        }
                    }
                    return false;
                }
            });
        }

        public void setUseLocalRes(boolean useLocalRes) {
            this.useLocalRes = useLocalRes;
        }

        public void setBuiltIn(boolean builtIn) {
            this.builtIn = builtIn;
        }

        /**
         * Each of the three state methods sets the icon alpha and both indicator views, so exactly
         * one state is visible after any call.
         */
        void showLoading() {
            iconView.setAlpha(0.5f);
            loadingBar.setVisibility(View.VISIBLE);
            refreshIcon.setVisibility(View.GONE);
        }

        void showNormal() {
            iconView.setAlpha(1f);
            loadingBar.setVisibility(View.GONE);
            refreshIcon.setVisibility(View.GONE);
        }

        void showRefresh() {
            iconView.setAlpha(1f);
            loadingBar.setVisibility(View.GONE);
            refreshIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * content_none holds only until the first accepted setFilterContent sets content_show; nothing
     * sets it back.
     */
    enum ContentState {
        content_none,
        content_show
    }
}
