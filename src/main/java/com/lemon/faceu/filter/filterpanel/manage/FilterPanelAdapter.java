/*
 * Drives the list in the filter management panel, where each filter can be applied, shown or
 * hidden, collected or uncollected, and collected filters can be reordered by dragging. setData or
 * a data-change callback fills the flat items list: an optional collection header, the collected
 * filters, an "all" header, the other filters, and a trailing empty footer row. Clicks and
 * animations in FilterViewHolder call back into adapter methods. Those methods update
 * FilterDataManager, re-read both lists and issue fine-grained RecyclerView notifications, then
 * tell the other panel listeners. downloadStatusMap is shared by the click handling and the row
 * binding, and it decides whether a click downloads or applies a filter.
 */
package com.lemon.faceu.filter.filterpanel.manage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.filter.FilterDownloadProc;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.db.DefaultFilterUtil;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.filter.filterpanel.FilterPanelConstants;
import com.lemon.faceu.filter.filterpanel.FilterPanelDataListener;
import com.lemon.faceu.filter.filterpanel.item.FilterInfoItem;
import com.lemon.faceu.filter.filterpanel.item.FilterItem;
import com.lemon.faceu.filter.filterpanel.item.PlaceholderFilterItem;
import com.lemon.faceu.filter.report.FilterPageReport;
import com.lemon.faceu.filter.view.touch.DragController;
import com.lemon.faceu.filter.view.touch.ItemStateListener;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.uimodule.image.FuImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Works as the RecyclerView adapter and also receives data-change callbacks from the panel and
 * drag callbacks from DragController. Its state is only consistent when items has been rebuilt
 * after each change to filterInfos or collectionInfos.
 */
public class FilterPanelAdapter extends RecyclerView.Adapter implements FilterPanelDataListener, FilterManageCallback {
    private List<FilterInfo> filterInfos = new ArrayList<>();
    private List<FilterInfo> collectionInfos = new ArrayList<>();

    private final int payloadStatusChange = 1;
    private final int payloadCollectChange = 2;
    /**
     * Holds the flat list of rows, without the footer. It is rebuilt in place by rebuildItems and
     * reordered in place by onMove.
     */
    private List<FilterItem> items;

    /**
     * Maps a resource id to the last known download status code. Entries are added or overwritten
     * and never removed, so statuses from earlier data survive setData. A filter with no entry is
     * treated as ready to apply.
     */
    private HashMap<Long, Integer> downloadStatusMap = new HashMap<>();
    private Context mContext;
    private RecyclerView recyclerView;
    private Handler mUiHandler;
    private final DragController dragController;
    /**
     * Set by any successful onMove and cleared in onDragEnd, so the other data listeners are
     * notified once per drag rather than once per swap.
     */
    private boolean needsRefresh;
    private FilterActionListener actionListener;
    private float itemImageSize;

    /**
     * Stable ids are switched on here, so getItemId must return a distinct id for every row. The
     * two header rows and the footer therefore use fixed ids. getDimension returns pixels, and
     * that value becomes the target width used by the thumbnail scaling.
     */
    public FilterPanelAdapter(RecyclerView recyclerView, Context context, DragController dragController, FilterActionListener filterActionListener) {
        this.recyclerView = recyclerView;
        this.mContext = context;
        mUiHandler = new Handler(Looper.getMainLooper());
        this.dragController = dragController;
        this.actionListener = filterActionListener;
        setHasStableIds(true);
        itemImageSize = context.getResources().getDimension(R.dimen.filter_manager_item_iv_size);
    }

    /**
     * The statuses are loaded from storage before the rows are rebuilt, so the first bind already
     * sees the current download state.
     */
    void setData(List<FilterInfo> filterInfos, List<FilterInfo> collectionInfos) {
        this.filterInfos = filterInfos;
        this.collectionInfos = collectionInfos;
        loadDownloadStatus();
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Asks FilterStorageV2 for the stored rows of every filter in filterInfos and copies their
     * statuses into downloadStatusMap. Filters that have no stored row keep whatever entry they
     * had before, if any.
     */
    private void loadDownloadStatus() {
        List<Long> resourceIds = new ArrayList<>();
        for (FilterInfo filterInfo : filterInfos) {
            resourceIds.add(filterInfo.getResourceId());
        }
        List<FilterInfo> dbfilterInfos = FilterStorageV2.getInstance().getFiltersByIds(resourceIds);
        for (FilterInfo dbfilterInfo : dbfilterInfos) {
            downloadStatusMap.put(dbfilterInfo.getResourceId(), dbfilterInfo.getDownloadStatus());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FilterPanelConstants.TYPE_ONE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.filter_manage_panel_item, parent, false);
            return new FilterViewHolder(view);
        } else if (viewType == FilterPanelConstants.TYPE_THREE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.filter_manage_group_item, parent, false);
            return new GroupViewHolder(view);
        } else if (viewType == FilterPanelConstants.TYPE_FOUR) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.filter_manager_group_empty, parent, false);
            return new EmptyViewHolder(view);
        } else {
            return null;
        }

    }

    /**
     * The position is taken from holder.getAdapterPosition() rather than from the argument. The
     * FilterViewHolder captures that position in bind and later uses it for its listeners and for
     * the selection check.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int adapterPosition = holder.getAdapterPosition();
        if (holder instanceof FilterViewHolder) {
            FilterViewHolder viewHolder = (FilterViewHolder) holder;
            viewHolder.bind(adapterPosition, (FilterInfoItem) items.get(adapterPosition));
            viewHolder.bindClickListeners();
        } else if (holder instanceof GroupViewHolder) {
            GroupViewHolder viewHolder = (GroupViewHolder) holder;
            // Only row 0 with a non-empty collection is the collection header. Every other group
            // row, including row 0 when nothing is collected, gets the "all filters" title.
            if (adapterPosition == 0 && collectionInfos.size() > 0) {
                viewHolder.groupTitle.setText(mContext.getString(R.string.str_item_collection_filter));
            } else {
                viewHolder.groupTitle.setText(mContext.getString(R.string.str_item_all_filter));
            }
        }
    }

    /**
     * A payload bind only refreshes the holder's captured position, item and click listeners, and
     * it does not redraw the row. collectFilter sends 1 and uncollectFilter sends 2 to rows whose
     * index shifted, so that clicks on those rows act on the right row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (holder instanceof FilterViewHolder) {
                FilterViewHolder viewHolder = (FilterViewHolder) holder;
                // Only the first payload is read. Both known values take the same path, and any
                // other value is ignored.
                int payload = (int) payloads.get(0);
                int adapterPosition = holder.getAdapterPosition();
                switch (payload) {
                    case payloadStatusChange:
                    case payloadCollectChange:
                        FilterInfoItem filterItem = (FilterInfoItem) items.get(adapterPosition);
                        viewHolder.position = adapterPosition;
                        viewHolder.filterItem = filterItem;
                        viewHolder.filterInfo = filterItem.getFilterInfo();
                        viewHolder.bindClickListeners();
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Builds the rows in order. A collection header (only when something is collected) comes
     * first, then each collected filter marked reversed, then the "all" header, then the other
     * filters. For example, with 2 collected filters and 10 filterInfos, rows 0–2 are the header
     * and the collection, row 3 is the "all" header, and filterInfos[3..9] become rows 4–10.
     */
    private void rebuildItems() {
        // The list object is kept and cleared rather than replaced, so references to items held
        // elsewhere in this class stay valid.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();

        if (collectionInfos.size() > 0) {
            PlaceholderFilterItem collectionPlaceHolderItem = new PlaceholderFilterItem();
            collectionPlaceHolderItem.setId(FilterPanelConstants.MAX_ID_MINUS_ONE);
            items.add(collectionPlaceHolderItem);
        }

        int listSize = collectionInfos.size();
        for (int i = 0; i < listSize; i++) {
            FilterInfoItem item = new FilterInfoItem(collectionInfos.get(i));
            item.setReversed(true);
            items.add(item);
        }

        PlaceholderFilterItem allFilterItem = new PlaceholderFilterItem();
        allFilterItem.setId(FilterPanelConstants.MAX_ID_MINUS_TWO);
        items.add(allFilterItem);

        // The "all" section starts at index listSize + 1 of filterInfos, so the first listSize + 1
        // entries of filterInfos are not added here.
        for (int i = listSize + 1; i < filterInfos.size(); i++) {
            FilterInfoItem item = new FilterInfoItem(filterInfos.get(i));
            items.add(item);
        }
    }

    /**
     * The extra row is the empty footer that comes after items.
     */
    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    /**
     * Index items.size() is the footer row, which gets a fixed id. Every other id comes from its
     * item, including the two placeholder ids from FilterPanelConstants.
     */
    @Override
    public long getItemId(int i) {
        if (i == items.size()) {
            return 999L;
        }
        return items.get(i).getId();
    }

    /**
     * The footer is always TYPE_FOUR. Other rows report their own type, which onCreateViewHolder
     * matches against TYPE_ONE and TYPE_THREE.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == items.size()) {
            return FilterPanelConstants.TYPE_FOUR;
        }
        return items.get(position).getType();
    }

    /**
     * The same resource id can appear both in the collection section and in the "all" section, so
     * the flag picks the section. With 2 collected filters, collection=true matches rows 1–2 and
     * false matches rows 3 and up. If no row matches, it returns 0.
     */
    public int findItemPosition(long resourceId, boolean collection) {
        int itemPosition = 0;
        for (int i = 0; i < items.size(); i++) {
            FilterItem item = items.get(i);
            if (item instanceof FilterInfoItem) {
                if (item.getFilterInfo().getResourceId() == resourceId) {
                    // Row 0 is never a FilterInfoItem when something is collected, because it is
                    // the header. So the i <= size test in practice covers rows 1..size.
                    if (collection && i <= collectionInfos.size() || !collection && i > collectionInfos.size()) {
                        itemPosition = i;
                        break;
                    }
                }
            }
        }
        return itemPosition;
    }

    /**
     * The panel may call this from any thread. The rebuild and the notification always run on the
     * main thread, inline when already there and otherwise posted through mUiHandler.
     */
    @Override
    public void onDataChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            rebuildItems();
            loadDownloadStatus();
            notifyDataSetChanged();
        } else {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    rebuildItems();
                    loadDownloadStatus();
                    notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Only acts when bit 0x10 of the mask is set. It re-reads the lists, stores the status carried
     * by filterInfo, and refreshes the one row in the section that isColection names. If no row
     * matches, findItemPosition falls back to row 0.
     */
    @Override
    public void onFilterUpdated(FilterInfo filterInfo, long updateMask, boolean isColection) {
        if ((updateMask & 0x10L) > 0L) {
            reloadFilterLists();
            downloadStatusMap.put(filterInfo.getResourceId(), filterInfo.getDownloadStatus());
            int itemPosition = findItemPosition(filterInfo.getResourceId(), isColection);
            notifyItemChanged(itemPosition);
        }
    }

    /**
     * Replaces both lists with fresh ones from FilterDataManager and rebuilds items. It sends no
     * notification, so every caller follows it with its own notify calls.
     */
    private void reloadFilterLists() {
        filterInfos = FilterDataManager.getInstance().getFilterInfoList();
        collectionInfos = FilterDataManager.getInstance().getPanelBeautyList();
        rebuildItems();
    }

    /**
     * A row is selected only if its resource id is the panel's selected id and it is in the right
     * section. When the panel reports isPanelInitialized, only collection rows 1..size count.
     * Otherwise only row 0 or rows after the collection count. So with 2 collected filters and the
     * panel initialized, the selected filter is highlighted at row 2 but not at row 5.
     */
    private boolean isItemSelected(int position, long resourceId) {
        boolean panelInitialized = FilterDataManager.getInstance().isPanelInitialized();
        if (resourceId != FilterDataManager.getInstance().getPanelSelectedId()) {
            return false;
        }
        if (panelInitialized && position != 0 && position <= collectionInfos.size()) {
            return true;
        } else if (!panelInitialized && (position == 0 || position > collectionInfos.size())) {
            return true;
        }
        return false;
    }

    /**
     * The stored status decides what a click does. Status 1 or 6 only marks the row as 6. Status
     * 0, 2, 4 or 5 marks it 6 and starts a download. Any other status, or no entry at all, applies
     * the filter. Status 6 is the value that updateDownloadState shows as a loading bar.
     */
    private void handleItemClick(final int position, FilterInfo filterInfo, boolean isCollectionItem) {
        final long filterId = filterInfo.getResourceId();
        if (downloadStatusMap.get(filterId) != null) {
            int oSStatus = downloadStatusMap.get(filterId);
            if (oSStatus == 1 || oSStatus == 6) {
                // 下载中
                downloadStatusMap.put(filterId, 6);
                notifyItemChanged(position);
                return;
            } else if (oSStatus == 2 || oSStatus == 0 || oSStatus == 5 || oSStatus == 4) {
                // 未下载、下载错误
                downloadStatusMap.put(filterId, 6);
                // The download is started with the panel prefix and status 6, and its proc is
                // created with a null argument.
                String panelId = FilterDataManager.getInstance().getPrefix();
                FilterDownloadProc downloadProc = new FilterDownloadProc(null);
                downloadProc.start(panelId, filterInfo, 6);
                notifyItemChanged(position);
                return;
            }
        }
        // The listener callback is posted to the main thread and runs after this method returns.
        // The full refresh that follows redraws the selection highlight on every row.
        FilterDataManager.getInstance().applyFilterInternal(filterInfo, isCollectionItem, true);
        if (actionListener != null) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    actionListener.onFilterApplied(filterId);
                }
            });
        }
        notifyDataSetChanged();
    }

    /**
     * DragController calls this for each step of a drag. If either row is a header or the footer,
     * they have no FilterInfo, so nothing is swapped. It still returns true.
     */
    @Override
    public boolean onMove(int startPosition, int endPosition) {
        FilterInfo draggedInfo = items.get(startPosition).getFilterInfo();
        FilterInfo targetInfo = items.get(endPosition).getFilterInfo();
        if(draggedInfo == null || targetInfo == null) {
            return true;
        }

        needsRefresh = true;

        // The local list is swapped and the move is animated first. Then the swap is stored in the
        // panel and both lists are re-read, so filterInfos and collectionInfos match the new order
        // without rebuilding items.
        Collections.swap(items, startPosition, endPosition);
        notifyItemMoved(startPosition, endPosition);
        FilterDataManager.getInstance().getFilterPanel().swapCollectedFilters(draggedInfo.getResourceId(), targetInfo.getResourceId());

        filterInfos = FilterDataManager.getInstance().getFilterInfoList();
        collectionInfos = FilterDataManager.getInstance().getPanelBeautyList();
        return true;
    }

    @Override
    public void onSwiped(int position) {
    }

    /**
     * Together with getEndPosition, this limits dragging to collection rows
     * 1..collectionInfos.size(). For example, with 3 collected filters the range is 1–3. When the
     * collection is empty, both bounds are 0.
     */
    @Override
    public int getStartPosition() {
        if (collectionInfos.size() > 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getEndPosition() {
        if (collectionInfos.size() > 0) {
            return collectionInfos.size();
        }
        return 0;
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
        }

    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView groupTitle;

        GroupViewHolder(View itemView) {
            super(itemView);
            groupTitle = itemView.findViewById(R.id.tv_group);
        }
    }

    /**
     * Each holder copies the row index and item at bind time. Its click, long-click and drag
     * callbacks use those copies, so they must be refreshed by a rebind or a payload bind whenever
     * rows shift.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder implements ItemStateListener {
        FilterInfoItem filterItem;
        RelativeLayout rootLayout;
        FuImageView thumbnailView;
        TextView nameText;
        ImageView adjustIcon;
        ImageView visibilityIcon;
        ImageView collectionIcon;
        View emptyContentView;
        ImageView refreshIcon;
        ProgressBar loadingBar;
        int position;
        FilterInfo filterInfo;

        public FilterViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_item_root);
            thumbnailView = itemView.findViewById(R.id.iv_filter_panel_item_content);
            nameText = itemView.findViewById(R.id.tv_filter_panel_item_content);
            adjustIcon = itemView.findViewById(R.id.iv_filter_collection_adjust);
            visibilityIcon = itemView.findViewById(R.id.iv_filter_show);
            collectionIcon = itemView.findViewById(R.id.iv_collection);
            emptyContentView = itemView.findViewById(R.id.empty_content_view);
            refreshIcon = itemView.findViewById(R.id.iv_filter_panel_item_refresh);
            loadingBar = itemView.findViewById(R.id.pb_filter_panel_item_loading);
        }

        /**
         * Collection rows (reversed) show the adjust icon in place of the visibility tick. The
         * collection icon uses the selected drawable when the collection time is positive. The
         * thumbnail URI is the panel prefix followed by the filter's icon.
         */
        void bind(final int position, FilterInfoItem filterItem) {
            this.position = position;
            this.filterItem = filterItem;
            this.filterInfo = filterItem.getFilterInfo();
            nameText.setText(filterInfo.getDisplayName());
            adjustIcon.setVisibility(filterItem.isReversed() ? View.VISIBLE : View.GONE);
            visibilityIcon.setVisibility(filterItem.isReversed() ? View.GONE : View.VISIBLE);
            collectionIcon.setImageDrawable(filterInfo.getCollectionTime() > 0 ? ContextCompat.getDrawable(mContext, R.drawable.ic_manage_collection_sel) : ContextCompat.getDrawable(mContext, R.drawable.ic_manage_collection_nor));

            String resource = FilterDataManager.getInstance().getPrefix() + filterInfo.getIcon();
            thumbnailView.getHierarchy().setPlaceholderImage(R.drawable.filter_item_placeholder);
            thumbnailView.getHierarchy().setFailureImage(R.drawable.filter_item_placeholder);
            thumbnailView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            thumbnailView.getHierarchy().setActualImageFocusPoint(new PointF(0.0f, 0.0f));
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(imageControllerListener)
                    .setUri(resource)
                    .build();
            thumbnailView.setController(controller);

            // The highlight depends on the bound position as well as the id, because
            // isItemSelected checks which section the row is in.
            boolean selected = isItemSelected(position, filterInfo.getResourceId());
            rootLayout.setBackgroundColor(selected ? ContextCompat.getColor(mContext, R.color.filter_panel_item_selecte) : Color.WHITE);

            //滤镜显示隐藏状态
            final boolean isVisible = filterInfo.isVisible();
            // Hidden filters are dimmed to alpha 0.2 and covered by emptyContentView. That view
            // then takes the click that shows the filter again.
            nameText.setAlpha(isVisible ? 1.0f : 0.2f);
            thumbnailView.setAlpha(isVisible ? 1.0f : 0.2f);
            collectionIcon.setAlpha(isVisible ? 1.0f : 0.2f);
            emptyContentView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            visibilityIcon.setImageDrawable(!isVisible ? ContextCompat.getDrawable(mContext, R.drawable.ic_manage_tick_nor) : ContextCompat.getDrawable(mContext, R.drawable.ic_manage_tick_sel));
            // Both download indicators are cleared before updateDownloadState. Otherwise a
            // recycled holder could keep the spinner or retry icon of its previous row when this
            // filter has no stored status.
            refreshIcon.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            updateDownloadState();
        }

        /**
         * Visible filters get the hide and collect actions, and hidden ones only get the overlay's
         * show action. A long press on the collection icon is only wired for collection rows. The
         * root long press is always set, but ItemLongClickListener only starts a drag for reversed
         * items.
         */
        public void bindClickListeners() {
            visibilityIcon.setOnClickListener(filterInfo.isVisible() ? onHideClickListener : null);
            emptyContentView.setOnClickListener(filterInfo.isVisible() ? null : onShowClickListener);
            collectionIcon.setOnClickListener(filterInfo.isVisible() ? onCollectClickListener : null);
            collectionIcon.setOnLongClickListener(filterItem.isReversed() ? new ItemLongClickListener(this, position) : null);
            rootLayout.setOnLongClickListener(new ItemLongClickListener(this, position));
            rootLayout.setOnClickListener(new PositionClickListener(position, filterItem));

        }

        void showLoading() {
            refreshIcon.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
        }

        void hideLoading() {
            refreshIcon.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
        }

        void showRetry() {
            refreshIcon.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }

        /**
         * Status 2, 4 or 5 shows the retry icon, 6 shows the loading bar, and 3 hides both. Any
         * other status, or no entry, leaves the indicators as they are.
         */
        void updateDownloadState() {
            if (downloadStatusMap.get(filterInfo.getResourceId()) != null) {
                int status = downloadStatusMap.get(filterInfo.getResourceId());
                switch (status) {
                    case 2:
                    case 4:
                    case 5:
                        showRetry();
                        break;
                    case 6:
                        showLoading();
                        break;
                    case 3:
                        hideLoading();
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * The tick fades out, its drawable switches to the selected tick, and then the tick and
         * the dimmed views fade back up from 0.2 to 1 together. Only after that animation ends is
         * the data changed: first the filter is shown, then it is clicked, which applies it or
         * starts its download.
         */
        View.OnClickListener onShowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(AnimationFactory.createFadeAnimator(0.0f, 1.0f, visibilityIcon, null),
                        AnimationFactory.createFadeAnimator(0.2f, 1.0f, thumbnailView, null),
                        AnimationFactory.createFadeAnimator(0.2f, 1.0f, nameText, null),
                        AnimationFactory.createFadeAnimator(0.2f, 1.0f, collectionIcon, null));
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Posting moves the data change and its notifications out of the animator
                        // callback, so the adapter is not changed while the animation is
                        // finishing.
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                deleteFilter(position, filterInfo.getResourceId());
                                handleItemClick(position, filterInfo, filterItem.isReversed());
                            }
                        });
                    }
                });
                ObjectAnimator animator = AnimationFactory.createFadeAnimator(1.0f, 0.0f, visibilityIcon, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        visibilityIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_manage_tick_sel));
                        visibilityIcon.clearAnimation();
                        animatorSet.start();
                    }
                });
                visibilityIcon.clearAnimation();
                animator.start();
                // The overlay is removed at once, so a second tap cannot start the show sequence
                // again while the animation runs.
                emptyContentView.setVisibility(View.GONE);
                FilterPageReport.reportFilterHidden(filterInfo.getResourceId(), filterInfo.getName(), false);
            }
        };

        /**
         * This mirrors the show sequence with the views fading down to 0.2. After the animation,
         * the overlay comes back and onCollectionChanged hides the filter, also uncollecting it
         * when it was collected.
         */
        View.OnClickListener onHideClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(AnimationFactory.createFadeAnimator(0.0f, 1.0f, visibilityIcon, null),
                        AnimationFactory.createFadeAnimator(1.0f, 0.2f, thumbnailView, null),
                        AnimationFactory.createFadeAnimator(1.0f, 0.2f, nameText, null),
                        AnimationFactory.createFadeAnimator(1.0f, 0.2f, collectionIcon, null));
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                emptyContentView.setVisibility(View.VISIBLE);
                                onCollectionChanged(position, filterInfo.getResourceId(), filterInfo.getCollectionTime() > 0);
                            }
                        });
                    }
                });
                ObjectAnimator animator = AnimationFactory.createFadeAnimator(1.0f, 0.0f, visibilityIcon, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        visibilityIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_manage_tick_nor));
                        visibilityIcon.clearAnimation();
                        animatorSet.start();
                    }
                });
                visibilityIcon.clearAnimation();
                animator.start();

                // When the hidden filter is the selected one, another filter is applied at once,
                // before the hide is stored. That filter is the one at the index from
                // DefaultFilterUtil, or filterInfos[0] when the result is -1.
                if (FilterDataManager.getInstance().getPanelSelectedId() == filterInfo.getResourceId()) {
                    int defaultIndex = DefaultFilterUtil.findDefaultFilterIndex(filterInfos, filterInfo.getResourceId());
                    if (defaultIndex == -1) {
                        handleItemClick(position, filterInfos.get(0), false);
                    } else {
                        handleItemClick(defaultIndex, filterInfos.get(defaultIndex), false);
                    }
                }
                FilterPageReport.reportFilterHidden(filterInfo.getResourceId(), filterInfo.getName(), true);
                if(filterInfo.getCollectionTime() > 0) {
                    FilterPageReport.reportCollectFilterCancel(filterInfo.getResourceId(), filterInfo.getName());
                }
            }
        };

        /**
         * Toggles collection. In both branches the icon fades out, swaps its drawable, returns to
         * full alpha and plays a scale from 0.8 to 1.
         */
        View.OnClickListener onCollectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterInfo.getCollectionTime() > 0) {
                    final Animation animation = AnimationFactory.createScaleAnimation(0.8f, 1.0f, null);

                    ObjectAnimator animator = AnimationFactory.createFadeAnimator(1.0f, 0.0f, collectionIcon, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            collectionIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_manage_collection_nor));
                            collectionIcon.setAlpha(1.0f);
                            collectionIcon.clearAnimation();
                            collectionIcon.startAnimation(animation);
                        }
                    });
                    collectionIcon.clearAnimation();
                    animator.start();

                    // Selection counts as coming from the collection only when the panel is
                    // initialized, matching isItemSelected. In that case a default filter is
                    // applied before the collected row is removed.
                    if (filterInfo.getResourceId() == FilterDataManager.getInstance().getPanelSelectedId()
                            && FilterDataManager.getInstance().isPanelInitialized()) {
                        int defaultIndex = DefaultFilterUtil.findDefaultFilterIndex(filterInfos, filterInfo.getResourceId());
                        if (defaultIndex == -1) {
                            handleItemClick(position, filterInfos.get(0), false);
                        } else {
                            handleItemClick(defaultIndex, filterInfos.get(defaultIndex), false);
                        }
                    }
                    uncollectFilter(filterInfo);
                    FilterPageReport.reportCollectFilterCancel(filterInfo.getResourceId(), filterInfo.getName());
                } else {
                    final Animation animation = AnimationFactory.createScaleAnimation(0.8f, 1.0f, null);

                    ObjectAnimator animator = AnimationFactory.createFadeAnimator(1.0f, 0.0f, collectionIcon, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            collectionIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_manage_collection_sel));
                            collectionIcon.setAlpha(1.0f);
                            collectionIcon.clearAnimation();
                            collectionIcon.startAnimation(animation);
                        }
                    });
                    collectionIcon.clearAnimation();
                    animator.start();

                    collectFilter(filterInfo);
                    if(actionListener != null) {
                        actionListener.onFilterCollected(filterInfo.getResourceId());
                    }
                    FilterPageReport.reportCollectFilter(filterInfo.getResourceId(), filterInfo.getName());
                }
            }
        };

        /**
         * Once the final image is set, the thumbnail is scaled so that the image width matches
         * itemImageSize. For example, a 60 px item size and a 120 px wide image give a scale of
         * 0.5 on both axes.
         */
        ControllerListener<ImageInfo> imageControllerListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo,
                                        Animatable animatable) {
                applyImageScale(id, (ImageInfo) imageInfo, animatable);
            }

            public void applyImageScale(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                if (thumbnailView != null) {
                    final Matrix matrix = new Matrix();
                    int bitmapSize = imageInfo.getWidth();
                    float scale = itemImageSize / bitmapSize;
                    matrix.setScale(scale, scale);
                    thumbnailView.setImageMatrix(matrix);
                }
            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {
                super.onIntermediateImageFailed(id, throwable);
            }

        };

        /**
         * While dragging, the drag background fades in and becomes visible at the start of the
         * fade. The root background is cleared so that the drag background is not covered.
         */
        @Override
        public void onDragStart() {
            final View dragBackground = itemView.findViewById(R.id.bg_item_drag);
            ObjectAnimator animator = AnimationFactory.createFadeAnimator(0.0f, 1.0f, dragBackground, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    dragBackground.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
            rootLayout.setBackground(null);
        }

        /**
         * After the drag background fades out, the selection colour is reapplied only if the row
         * is still selected at its captured position. The other panel listeners are told once, and
         * only if a swap actually happened during the drag.
         */
        @Override
        public void onDragEnd() {
            final View dragBackground = itemView.findViewById(R.id.bg_item_drag);
            ObjectAnimator animator = AnimationFactory.createFadeAnimator(1.0f, 0.0f, dragBackground, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    dragBackground.setVisibility(View.GONE);
                }
            });
            animator.start();
            rootLayout.setBackground(null);

            if (isItemSelected(position, filterInfo.getResourceId())) {
                rootLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.filter_panel_item_selecte));
            }
            if(needsRefresh) {
                FilterDataManager.getInstance().getFilterPanel().notifyOtherDataListeners(FilterPanelAdapter.this);
                needsRefresh = false;
            }
        }
    }

    /**
     * After the collection is added and re-read, the rows are inserted at the top. When this is
     * the first collected filter, a size of 1 inserts both the new header and the row at 0.
     * Otherwise one row is inserted at index 1. Every row from there down is then rebound with
     * payload 1, because its index has shifted.
     */
    private void collectFilter(FilterInfo info) {
        // add to collection
        info.setCollectionTime(System.currentTimeMillis());
        info.resetMask();
        FilterInfo copy = new FilterInfo();
        copy.copy(info);
        FilterDataManager.getInstance().getFilterPanel().addCollectedFilter(info);
        reloadFilterLists();
        int listSize = collectionInfos.size();
        int startIndex = 0;
        if (listSize == 1) {
            notifyItemRangeInserted(startIndex, 2);
        } else {
            notifyItemInserted(++startIndex);
        }
        notifyItemRangeChanged(startIndex, getItemCount() - startIndex, 1);
        FilterDataManager.getInstance().getFilterPanel().notifyOtherDataListeners(this);
    }

    /**
     * The row's position in the collection is found before removal, while the row still exists. If
     * that empties the collection, the header and the row are removed together at 0. Afterwards
     * the same filter's row in the "all" section is refreshed so that its collect icon updates.
     * Every shifted row then gets payload 2.
     */
    private void uncollectFilter(FilterInfo info) {
        int startIndex = findItemPosition(info.getResourceId(), true);
        FilterDataManager.getInstance().getFilterPanel().removeCollectedFilter(info.getResourceId());
        reloadFilterLists();
        if (collectionInfos.size() == 0) {
            startIndex = 0;
            notifyItemRangeRemoved(startIndex, 2);
        } else {
            notifyItemRemoved(startIndex);
        }

        int index = findItemPosition(info.getResourceId(), false);
        notifyItemChanged(index);

        notifyItemRangeChanged(startIndex, getItemCount() - startIndex, 2);
        FilterDataManager.getInstance().getFilterPanel().notifyOtherDataListeners(this);
    }

    /**
     * Asks the panel to show the filter with showFilter. Then it refreshes the one row and
     * notifies the other listeners.
     */
    private void deleteFilter(int itemPosition, long itemId) {
        FilterDataManager.getInstance().getFilterPanel().showFilter(itemId);
        notifyItemChanged(itemPosition);
        FilterDataManager.getInstance().getFilterPanel().notifyOtherDataListeners(this);
    }

    /**
     * The filter is first hidden in the panel. If it was collected, its collection row is removed
     * in the same way as in uncollectFilter. Otherwise only its own row is refreshed after the
     * lists are re-read.
     */
    private void onCollectionChanged(int itemPosition, long itemId, boolean inCollection) {
        FilterDataManager.getInstance().getFilterPanel().hideFilter(itemId);
        int startIndex;
        if (inCollection) {
            startIndex = findItemPosition(itemId, true);
            FilterDataManager.getInstance().getFilterPanel().removeCollectedFilter(itemId);
            reloadFilterLists();
            if (collectionInfos.size() == 0) {
                startIndex = 0;
                notifyItemRangeRemoved(startIndex, 2);
            } else {
                notifyItemRemoved(startIndex);
            }

            int index = findItemPosition(itemId, false);
            notifyItemChanged(index);

            notifyItemRangeChanged(startIndex, getItemCount() - startIndex, 2);
        } else {
            reloadFilterLists();
            notifyItemChanged(itemPosition);
        }
        FilterDataManager.getInstance().getFilterPanel().notifyOtherDataListeners(this);
    }

    /**
     * Uses the position and item captured at bind time. The click handling runs first, and then
     * the click is reported with source "user".
     */
    class PositionClickListener implements View.OnClickListener {
        int position;
        FilterInfoItem filterItem;

        PositionClickListener(int position, FilterInfoItem filterItem) {
            this.position = position;
            this.filterItem = filterItem;
        }

        @Override
        public void onClick(View v) {
            handleItemClick(position, filterItem.getFilterInfo(), filterItem.isReversed());
            FilterPageReport.reportFilterClickWithSource(filterItem.getFilterInfo(), "user");
        }
    }

    /**
     * Reads the item at the captured position at the moment of the press. Only collection rows
     * start a drag, and their haptic feedback ignores the global setting. It returns false, so the
     * long click is never reported as consumed.
     */
    class ItemLongClickListener implements View.OnLongClickListener {
        int position;
        FilterViewHolder viewHolder;

        ItemLongClickListener(FilterViewHolder viewHolder, int position) {
            this.viewHolder = viewHolder;
            this.position = position;
        }


        @Override
        public boolean onLongClick(View v) {
            FilterItem item = items.get(position);
            if (item instanceof FilterInfoItem) {
                if (((FilterInfoItem) item).isReversed()) {
                    dragController.onStartDrag(viewHolder);
                    viewHolder.itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                }
            }
            return false;
        }
    }

    /**
     * Callbacks to the panel's owner. onFilterCollected is called directly from the collect click.
     * onFilterApplied is posted to the main thread from handleItemClick.
     */
    interface FilterActionListener {
        void onFilterCollected(long filterId);
        void onFilterApplied(long filterId);
    }
}
