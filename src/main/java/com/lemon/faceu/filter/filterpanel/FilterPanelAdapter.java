/*
 * Backs the filter RecyclerView with a flat item list. Position 0 is the header entry, positions 1
 * to collectionInfos.size() form the collection range, and later positions hold the remaining
 * filters. setFilterData or reloadFilterData replace the source lists; rebuildItems turns them
 * into items plus a label-to-resource map. loadDownloadStatus merges stored download states into
 * downloadStatusMap, which binding reads and applyFilterAt both reads and writes. Taps go through
 * applyFilterAt, which either queues a download or applies the filter; long presses add a filter
 * to the collection or remove it. Refreshes go through notifyDataSetChangedSafely, which defers
 * while the RecyclerView computes layout.
 */
package com.lemon.faceu.filter.filterpanel;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.filter.data.FilterLoadManager;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.db.DefaultFilterUtil;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.filter.filterpanel.item.FilterInfoItem;
import com.lemon.faceu.filter.filterpanel.item.FilterItem;
import com.lemon.faceu.filter.report.FilterPageReport;
import com.lemon.faceu.filter.view.TwoFaceIcon;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.uimodule.view.CollectionImageView;
import com.lemon.faceu.uimodule.view.ShadowDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FilterPanelAdapter extends RecyclerView.Adapter implements FilterPanelDataListener {
    public static final int translucentBlackColor = Color.parseColor("#66000000");
    public static final int translucentWhiteColor = Color.parseColor("#b2FFFFFF");
    /**
     * Checked by notifyDataSetChangedSafely so that no full refresh is issued during a layout
     * pass.
     */
    RecyclerView recyclerView;
    private final int headerPosition = 0;
    private int firstItemPosition = 1;
    private Context mContext;
    private FilterPanelCallback callback;
    private List<FilterItem> items;
    private List<FilterInfo> filterInfos;
    /**
     * Only its size is used here: it marks positions 1..size of items as the collection range.
     */
    private List<FilterInfo> collectionInfos;
    /**
     * Maps a label id, or FAVORITE_GROUP_ID for the collection range, to the resource id of the
     * first item found under it; refilled by rebuildItems.
     */
    private LongSparseArray<Long> resourceIdMap;
    private boolean fullScreen;
    private int unselectedTextColor;
    private int selectedTextColor;
    private boolean filterDisabled;
    /**
     * Counts delayed retries of notifyDataSetChangedSafely; reset to 0 after a refresh is posted
     * or after giving up.
     */
    private int refreshRetryCount;
    /**
     * Resource id to download status code, merged from storage and set to 6 by applyFilterAt.
     * Entries are overwritten but never removed.
     */
    HashMap<Long, Integer> downloadStatusMap;
    /**
     * Reloads lists and statuses, then refreshes; onDataChanged runs it directly on the main
     * thread or posts it there.
     */
    private final Runnable refreshRunnable;
    private Handler mUiHandler;

    public FilterPanelAdapter(RecyclerView recyclerView, Context context, FilterPanelCallback callback) {
        this.filterInfos = new ArrayList<>();
        this.collectionInfos = new ArrayList<>();
        this.resourceIdMap = new LongSparseArray<>();
        this.fullScreen = CaptureSettings.isDefaultRatio();
        this.refreshRetryCount = 0;
        this.downloadStatusMap = new HashMap<>();
        this.refreshRunnable = new Runnable() {
            @Override
            public void run() {
                FilterPanelAdapter.this.reloadFilterData();
                FilterPanelAdapter.this.loadDownloadStatus();
                FilterPanelAdapter.this.notifyDataSetChangedSafely();
            }
        };
        this.recyclerView = recyclerView;
        this.mContext = context;
        this.mUiHandler = new Handler(Looper.getMainLooper());
        this.callback = callback;
        this.unselectedTextColor = translucentWhiteColor;
        this.selectedTextColor = -1;
        // Each item's getId serves as its stable id, so RecyclerView can match rows across full
        // refreshes.
        this.setHasStableIds(true);
    }

    /**
     * The text colors here do not depend on fullScreen, so a rebind is enough; bind reads
     * fullScreen for placeholders, divider color and background.
     */
    public void setFullScreenRatio(boolean isFullScreen) {
        this.fullScreen = isFullScreen;
        this.notifyDataSetChangedSafely();
    }

    /**
     * Same logic as the category adapter: it uses time A or B by the active filter set, sets
     * disabled when the effect's filterable flag is 0 and enabled when no effect exists, and
     * refreshes only on a change.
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
            this.notifyDataSetChangedSafely();
        }
        return this.filterDisabled;
    }

    /**
     * The lists are kept by reference, not copied. Statuses are loaded for the new filterInfos so
     * the following bind sees them.
     */
    public void setFilterData(List<FilterInfo> filterInfos, List<FilterInfo> collectionInfos) {
        this.filterInfos = filterInfos;
        this.collectionInfos = collectionInfos;
        this.loadDownloadStatus();
        this.rebuildItems();
        this.notifyDataSetChangedSafely();
    }

    /**
     * Produces exactly one FilterInfoItem per filterInfos entry, so an index into filterInfos is
     * also an adapter position.
     */
    private void rebuildItems() {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        this.items.clear();
        this.resourceIdMap.clear();

        for (int i = 0; i < this.filterInfos.size(); ++i) {
            FilterInfo filterInfo = this.filterInfos.get(i);
            FilterInfoItem item = new FilterInfoItem(filterInfo);
            // Index 0 stays outside the collection range even when collected items exist;
            // isCollectionPosition and findPositionByResourceId use the same bounds.
            if (i > 0 && i <= this.collectionInfos.size()) {
                item.setReversed(true);
            }

            this.items.add(item);
            long key = filterInfo.getLabelId();
            if (i > 0 && i <= this.collectionInfos.size()) {
                key = FilterPanelConstants.FAVORITE_GROUP_ID;
            }

            // Only the first resource per key is kept: with two collected items and list [A(label
            // 5), C1, C2, B(label 5), D(label 7)], the map becomes {5: A, FAVORITE_GROUP_ID: C1,
            // 7: D}.
            if (this.resourceIdMap.get(key) == null) {
                this.resourceIdMap.put(key, filterInfo.getResourceId());
            }
        }
    }

    /**
     * Asks storage for every current resource id and copies each returned entry's status into
     * downloadStatusMap; ids that storage does not return keep their previous entry.
     */
    private void loadDownloadStatus() {
        List<Long> ids = new ArrayList<>();

        FilterInfo filterInfo;
        // ids.add runs in the loop's update clause, after the body has read the next element, so
        // each filter is added exactly once.
        for (Iterator filterInfoIt = this.filterInfos.iterator(); filterInfoIt.hasNext(); ids.add(filterInfo.getResourceId())) {
            filterInfo = (FilterInfo) filterInfoIt.next();
        }
        List<FilterInfo> res = FilterStorageV2.getInstance().getFiltersByIds(ids);
        for (FilterInfo storedInfo : res) {
            this.downloadStatusMap.put(storedInfo.getResourceId(), storedInfo.getDownloadStatus());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == FilterPanelConstants.TYPE_ONE ?
                new FilterItemViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.filter_panel_item, parent,
                        false)) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FilterItemViewHolder) {
            FilterItemViewHolder itemViewHolder = (FilterItemViewHolder) holder;
            // The cast holds because rebuildItems only creates FilterInfoItem entries.
            FilterInfoItem itemInfo = (FilterInfoItem) this.items.get(position);
            itemViewHolder.bindPosition(position);
            FilterInfo filterInfo = itemInfo.getFilterInfo();
            // The position fallback feeds only the content description set below.
            long resourceId = filterInfo != null ? filterInfo.getResourceId() : (long) position;
            itemViewHolder.bind(position, filterInfo);
            if (this.filterDisabled) {
                itemViewHolder.contentLayout.setClickable(false);
                itemViewHolder.contentLayout.setAlpha(0.5f);
                itemViewHolder.contentLayout.setOnClickListener((OnClickListener) null);
                itemViewHolder.contentLayout.setOnLongClickListener((OnLongClickListener) null);

                AccessibilityUtil.setContentDescription(itemViewHolder.contentLayout, "collection" + resourceId + "");
            } else {
                itemViewHolder.contentLayout.setClickable(true);
                itemViewHolder.contentLayout.setAlpha(1.0f);
                itemViewHolder.contentLayout.setOnClickListener(new ItemClickListener(position, itemInfo));
                // The header row never gets a long-click listener, so it cannot be added to the
                // collection or removed from it.
                itemViewHolder.contentLayout.setOnLongClickListener(position != headerPosition ?
                        new ItemLongClickListener(itemViewHolder, position, itemInfo) : null);
                AccessibilityUtil.setContentDescription(itemViewHolder.contentLayout, String.valueOf(resourceId));
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return this.items.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder inflates a row only for TYPE_ONE, the type these items report.
        return this.items.get(position).getType();
    }

    /**
     * Returns the first index holding resourceId inside one range: 1..collectionInfos.size() when
     * isCollectionItem is true, otherwise any index past it. Index 0 is never matched and a miss
     * also returns 0, e.g. with two collected items, a non-collection search for an id present
     * only at index 1 gives 0.
     */
    public int findPositionByResourceId(long resourceId, boolean isCollectionItem) {
        int foundInd = 0;

        for (int i = 0; i < this.items.size(); ++i) {
            FilterItem item = this.items.get(i);
            if (item instanceof FilterInfoItem && item.getFilterInfo().getResourceId() == resourceId && (isCollectionItem && i > 0 && i <= this.collectionInfos.size() || !isCollectionItem && i > this.collectionInfos.size())) {
                foundInd = i;
                break;
            }
        }

        return foundInd;
    }

    /**
     * Passes isPanelInitialized as the range flag, so a true value searches the collection range
     * for the selected id.
     */
    public int getCurrentPosition() {
        return findPositionByResourceId(FilterDataManager.getInstance().getPanelSelectedId(),
                FilterDataManager.getInstance().isPanelInitialized());
    }

    /**
     * True both when the match is the header and when the selected id is absent from the chosen
     * range.
     */
    public boolean isCurrentFirst() {
        return (findPositionByResourceId(FilterDataManager.getInstance().getPanelSelectedId(),
                FilterDataManager.getInstance().isPanelInitialized())) == 0;
    }

    /**
     * Always searches the non-collection range and does nothing when storage has no filter with
     * this id. The click is reported even when applyFilterAt only queued a download.
     */
    void applyFilter(long resourceId, String source) {
        FilterInfo filter = FilterStorageV2.getInstance().getFilterById(resourceId);
        if (filter != null) {
            int position = this.findPositionByResourceId(resourceId, false);
            this.applyFilterAt(position, filter, false);
            FilterPageReport.reportFilterClickWithSource(filter, source);
        }
    }

    /**
     * With no status entry, status 3 or any code not tested below, the filter is applied at once.
     * Status 6 does nothing. Status 1 sets 6 and rebinds only this row. Statuses 0, 2, 4 and 5 set
     * 6, rebind the row and queue the filter with postHighLevelTask. Only the apply path calls the
     * callback and refreshes the whole list.
     */
    private void applyFilterAt(int position, FilterInfo filter, boolean isReversed) {
        long resourceId = filter.getResourceId();
        if (this.downloadStatusMap.get(resourceId) != null) {
            int downloadStatus = this.downloadStatusMap.get(resourceId);
            if (downloadStatus == 6) {
                return;
            }

            if (downloadStatus == 1) {
                this.downloadStatusMap.put(resourceId, 6);
                this.notifyItemChanged(position);
                return;
            }

            if (downloadStatus == 2 || downloadStatus == 5 || downloadStatus == 4 || downloadStatus == 0) {
                this.downloadStatusMap.put(resourceId, 6);
                this.notifyItemChanged(position);
                FilterLoadManager.getInstance().postHighLevelTask(filter);
                return;
            }
        }
        // isReversed passes on whether the tapped entry came from the collection range.
        FilterDataManager.getInstance().applyFilterInternal(filter, isReversed, true);
        this.callback.onFilterApplied(position);
        this.notifyDataSetChangedSafely();
    }

    @Override
    public void onDataChanged() {
        // Compares threads directly, so on the UI thread the refresh runs synchronously rather
        // than on a later looper pass.
        if (this.isMainThread()) {
            this.refreshRunnable.run();
        } else {
            this.mUiHandler.post(this.refreshRunnable);
        }

    }

    private boolean isMainThread() {
        return Thread.currentThread() == this.mUiHandler.getLooper().getThread();
    }

    @Override
    public void onFilterUpdated(FilterInfo filterInfo, long dataChangeTag, boolean isCollectionItem) {
        // Only tags with bit 0x10 set are handled. The lists are reloaded, the item's new status
        // is recorded, and only the matching row in the requested range is rebound.
        if ((dataChangeTag & 0x10L) > 0L) {
            this.reloadFilterData();
            this.downloadStatusMap.put(filterInfo.getResourceId(), filterInfo.getDownloadStatus());
            this.notifyItemChanged(this.findPositionByResourceId(filterInfo.getResourceId(), isCollectionItem));
        }
    }

    private void reloadFilterData() {
        this.filterInfos = FilterDataManager.getInstance().getPanelFilterList();
        this.collectionInfos = FilterDataManager.getInstance().getPanelBeautyList();
        this.rebuildItems();
    }

    /**
     * notifyItemInserted(1) relies on the new entry landing at the start of the collection range,
     * right after the header. The range change then rebinds every later row, so their captured
     * positions and listeners are renewed.
     */
    private void addToCollection(FilterInfo filterInfo) {
        filterInfo.setCollectionTime(System.currentTimeMillis());
        filterInfo.resetMask();
        (new FilterInfo()).copy(filterInfo);
        FilterDataManager.getInstance().getFilterPanel().addCollectedFilter(filterInfo);
        this.reloadFilterData();
        this.notifyItemInserted(1);
        this.notifyItemRangeChanged(1, this.getItemCount() - 1);
        FilterDataManager.getInstance().getFilterPanel().notifyOtherDataListeners(this);
    }

    private void removeFromCollection(FilterInfo filterInfo) {
        // Looked up before the removal, because afterwards the entry is gone from the collection
        // range and the search would return 0.
        int position = this.findPositionByResourceId(filterInfo.getResourceId(), true);
        FilterDataManager.getInstance().getFilterPanel().removeCollectedFilter(filterInfo.getResourceId());
        this.reloadFilterData();
        this.notifyItemRemoved(position);
        // The same filter's non-collection row is rebound after the reload so that its collection
        // icon updates.
        this.notifyItemChanged(this.findPositionByResourceId(filterInfo.getResourceId(), false));
        this.notifyItemRangeChanged(position, this.getItemCount() - position);
        FilterDataManager.getInstance().getFilterPanel().notifyOtherDataListeners(this);
    }

    // While the RecyclerView is computing its layout, retries later and gives up after three attempts
    private void notifyDataSetChangedSafely() {
        // Each delayed run increments the counter and re-checks: runs one to three call this
        // method again, and the fourth reaches 4, resets the counter and drops the refresh. Even
        // outside layout the refresh is posted, so it runs on a later main-looper pass.
        if (this.recyclerView.isComputingLayout()) {
            this.mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FilterPanelAdapter.this.refreshRetryCount++;
                    if (FilterPanelAdapter.this.refreshRetryCount > 3) {
                        FilterPanelAdapter.this.refreshRetryCount = 0;
                    } else {
                        FilterPanelAdapter.this.notifyDataSetChangedSafely();
                    }

                }
            }, 100L);
        } else {
            this.refreshRetryCount = 0;
            this.mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    FilterPanelAdapter.this.notifyDataSetChanged();
                }
            });
        }

    }

    private boolean isCollectionPosition(int position) {
        return position > 0 && position <= this.collectionInfos.size();
    }

    /**
     * Returns 0 for a label with no entry.
     */
    long getResourceIdByLabel(long labelId) {
        return this.resourceIdMap.get(labelId) != null ? this.resourceIdMap.get(labelId) : 0L;
    }

    /**
     * Collection positions report FAVORITE_GROUP_ID whatever the filter's own label is.
     * Out-of-range positions, non-TYPE_ONE items and items without a filter give 0.
     */
    long getLabelIdAt(int position) {
        if (position >= 0 && position < this.items.size()) {
            if (this.isCollectionPosition(position)) {
                return FilterPanelConstants.FAVORITE_GROUP_ID;
            } else {
                if (this.getItemViewType(position) == FilterPanelConstants.TYPE_ONE) {
                    FilterInfo filterInfo = ((FilterInfoItem) this.items.get(position)).getFilterInfo();
                    if (filterInfo != null) {
                        return filterInfo.getLabelId();
                    }
                }
                return 0L;
            }
        } else {
            return 0L;
        }
    }

    class FilterItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout contentLayout;
        RelativeLayout dividerLayout;
        TwoFaceIcon iconView;
        TextView nameView;
        View dividerView;
        CollectionImageView collectionIcon;
        int position;
        ImageView refreshIcon;
        ProgressBar loadingProgress;

        public FilterItemViewHolder(View itemView) {
            super(itemView);
            this.contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_filter_panel_item_content);
            this.iconView = (TwoFaceIcon) itemView.findViewById(R.id.iv_filter_panel_item_content);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_filter_panel_item_content);
            this.dividerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_filter_panel_item_divider);
            this.dividerView = itemView.findViewById(R.id.view_filter_divider);
            this.collectionIcon = (CollectionImageView) itemView.findViewById(R.id.iv_filter_collection);
            refreshIcon = (ImageView) itemView.findViewById(R.id.iv_filter_panel_item_refresh);
            loadingProgress = (ProgressBar) itemView.findViewById(R.id.pb_filter_panel_item_loading);
            this.nameView.setVisibility(View.INVISIBLE);
        }

        /**
         * Only the header row gets a left margin equal to the shadow size; the divider is shown
         * only at the first position after the collection range.
         */
        void bindPosition(int position) {
            this.position = position;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.contentLayout.getLayoutParams();
            int shadowSize = (int) AppSettings.getInstance().getContext().getResources().getDimension(R.dimen.filter_item_padding_shadow);
            layoutParams.leftMargin = position != FilterPanelAdapter.this.headerPosition ? 0 : shadowSize;
            this.contentLayout.setLayoutParams(layoutParams);
            this.dividerLayout.setVisibility(this.isDividerPosition(position) ? View.VISIBLE : View.GONE);
        }

        void bind(int position, FilterInfo filterInfo) {
            this.nameView.setText(filterInfo.getDisplayName());
            // A filter counts as collected when its collectionTime is at least 1.
            boolean hasCollected = ! (1 > filterInfo.getCollectionTime());
            this.collectionIcon.setVisibility(hasCollected ? View.VISIBLE : View.GONE);

            long resourceId = filterInfo.getResourceId();
            String thumbPrefix = FilterDataManager.getInstance().getPrefix();
            String unselectedIconUrl = thumbPrefix + filterInfo.getIcon();
            String selectedIconUrl = thumbPrefix + filterInfo.getIconSelected();
            boolean isSelected = this.isSelected(position, resourceId);
            this.iconView.setTag(R.id.filter_id_key, resourceId);
            this.iconView.setSelected(isSelected);
            this.nameView.setTextColor(isSelected ? FilterPanelAdapter.this.selectedTextColor : FilterPanelAdapter.this.unselectedTextColor);
            if (FilterPanelAdapter.this.fullScreen) {
                this.iconView.setPlaceHolder(R.drawable.ic_filter_place_holder_b);
            } else {
                this.iconView.setPlaceHolder(R.drawable.ic_filter_place_holder_w);
            }

            // A fixed color value chosen by fullScreen alone.
            this.dividerView.setBackgroundColor(FilterPanelAdapter.this.fullScreen ? -1 : -16777216);
            this.iconView.loadUrls(FilterPanelAdapter.this.mContext, unselectedIconUrl, selectedIconUrl);
            // Reset first because holders are recycled. A row with no status entry, or with status
            // 0, 1 or any unlisted code, stays normal; status 6 shows the progress bar, and
            // statuses 2, 4 and 5 show the refresh icon.
            showNormal();
            if (FilterPanelAdapter.this.downloadStatusMap.get(filterInfo.getResourceId()) != null) {
                int downloadStatus = FilterPanelAdapter.this.downloadStatusMap.get(filterInfo.getResourceId()).intValue();
                switch (downloadStatus) {
                    case 0:
                        break;
                    case 2:
                        this.showRefresh();
                        break;
                    case 3:
                        this.showNormal();
                        break;
                    case 4:
                        this.showRefresh();
                        break;
                    case 5:
                        this.showRefresh();
                        break;
                    case 6:
                        this.showLoading();
                }
            }
            // Full-screen rows have no background; other rows get a shadow drawable.
            if (FilterPanelAdapter.this.fullScreen) {
                ViewCompat.setBackground(this.contentLayout, null);
            } else {
                this.applyShadow(this.contentLayout);
            }
        }

        void showLoading() {
            this.iconView.setAlpha(0.5f);
            this.nameView.setAlpha(0.5f);
            this.refreshIcon.setVisibility(View.GONE);
            this.loadingProgress.setVisibility(View.VISIBLE);
        }

        void showNormal() {
            this.iconView.setAlpha(1.0f);
            this.nameView.setAlpha(1.0f);
            this.refreshIcon.setVisibility(View.GONE);
            this.loadingProgress.setVisibility(View.GONE);
        }

        void showRefresh() {
            this.iconView.setAlpha(1.0f);
            this.nameView.setAlpha(1.0f);
            this.refreshIcon.setVisibility(View.VISIBLE);
            this.loadingProgress.setVisibility(View.GONE);
        }

        /**
         * The id must equal the panel's selected id, and the position must lie in the range chosen
         * by isPanelInitialized. True means positions 1..collectionInfos.size(); false means the
         * header or positions past the range. So with two collected items and the id at 0, 2 and
         * 4, only 2 is highlighted when true, and 0 and 4 when false.
         */
        boolean isSelected(int position, long resourceId) {
            boolean panelInitialized = FilterDataManager.getInstance().isPanelInitialized();
            if (resourceId != FilterDataManager.getInstance().getPanelSelectedId()) {
                return false;
            } else {
                if (panelInitialized) {
                    if (position != FilterPanelAdapter.this.headerPosition && position <= FilterPanelAdapter.this.collectionInfos.size()) {
                        return true;
                    }
                } else if (position == FilterPanelAdapter.this.headerPosition || position > FilterPanelAdapter.this.collectionInfos.size()) {
                    return true;
                }

                return false;
            }
        }

        /**
         * Two collected items put the divider at position 3; with none it sits at position 1.
         */
        boolean isDividerPosition(int position) {
            return FilterPanelAdapter.this.collectionInfos.size() + 1 == position;
        }

        void applyShadow(View v) {
            // Adding 0.5 before the int cast rounds the pixel size to the nearest whole value.
            int shadowSize = (int) (ViewUtils.dpToPx(6.0F) + 0.5F);
            ShadowDrawable.applyTo(v, 0, ContextCompat.getColor(FilterPanelAdapter.this.mContext,
                    R.color.black_tenth_percent), shadowSize, 0, 0);
        }
    }

    /**
     * Captures the position and item at bind time; every rebind installs a new listener.
     */
    class ItemClickListener implements OnClickListener {
        int position;
        FilterInfo filterInfo;
        boolean isCollectionItem;

        ItemClickListener(int position, FilterInfoItem itemInfo) {
            this.position = position;
            this.filterInfo = itemInfo.getFilterInfo();
            // isReversed is true only for items in the collection range, as set by rebuildItems.
            this.isCollectionItem = itemInfo.isReversed();
        }

        @Override
        public void onClick(View view) {
            FilterPanelAdapter.this.applyFilterAt(this.position, this.filterInfo, this.isCollectionItem);
            FilterPageReport.reportFilterClickWithSource(this.filterInfo, "user");
        }
    }

    class ItemLongClickListener implements OnLongClickListener {
        FilterItemViewHolder holder;
        int position;
        FilterInfo filterInfo;
        long resourceId;
        boolean isCollectionItem;

        ItemLongClickListener(FilterItemViewHolder holder, int position, FilterInfoItem itemInfo) {
            this.position = position;
            this.holder = holder;
            this.filterInfo = itemInfo.getFilterInfo();
            this.resourceId = this.filterInfo.getResourceId();
            this.isCollectionItem = itemInfo.isReversed();
        }

        @Override
        public boolean onLongClick(View view) {
            // Any long press clears the stored collection-tip flag.
            KVSysConfigStorage.getInstance().setInt("sys_need_show_filter_collection_tip", 0);

            // A positive collectionTime means the filter is already collected, so this press
            // removes it; otherwise it adds it.
            if (this.filterInfo.getCollectionTime() > 0L) {
                this.holder.collectionIcon.setShown(false);
                FilterPanelAdapter.this.removeFromCollection(this.filterInfo);
                FilterPageReport.reportCollectFilterCancel(this.resourceId, this.filterInfo.getName());
                // If the removed filter was the selected collection entry, then after 300 ms this
                // applies the default filter found by DefaultFilterUtil, or index 0 when the
                // search returns -1. Indices into filterInfos double as adapter positions because
                // items mirror that list.
                if (this.resourceId == FilterDataManager.getInstance().getPanelSelectedId() && FilterDataManager.getInstance().isPanelInitialized()) {
                    FilterPanelAdapter.this.mUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int defaultIndex = DefaultFilterUtil.findDefaultFilterIndex(FilterPanelAdapter.this.filterInfos, ItemLongClickListener.this.resourceId);
                            if (defaultIndex == -1) {
                                FilterPanelAdapter.this.applyFilterAt(0, FilterPanelAdapter.this.filterInfos.get(0), false);
                            } else {
                                FilterPanelAdapter.this.applyFilterAt(defaultIndex, FilterPanelAdapter.this.filterInfos.get(defaultIndex), false);
                            }

                        }
                    }, 300L);
                }
            } else {
                this.holder.collectionIcon.setShown(true);
                FilterPanelAdapter.this.addToCollection(this.filterInfo);
                FilterPageReport.reportCollectFilter(this.resourceId, this.filterInfo.getName());
                // Only the add path calls onCollectionChanged.
                if (FilterPanelAdapter.this.callback != null) {
                    FilterPanelAdapter.this.callback.onCollectionChanged(this.filterInfo.getResourceId());
                }
            }
            this.holder.itemView.performHapticFeedback(0, 2);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    /**
     * onFilterApplied receives the position only after a filter is actually applied, never when a
     * download is merely queued.
     */
    public interface FilterPanelCallback {
        void onFilterApplied(int position);

        void onCollectionChanged(long resourceId);
    }
}
