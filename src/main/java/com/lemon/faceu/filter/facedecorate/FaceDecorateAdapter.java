/*
 * Drives the face-adjustment panel as a RecyclerView list. Position 0 holds the face-style bar,
 * position 1 a divider, and every later position an adjust item whose index into
 * FaceDecorateItemData is the position minus 2. Each bind reads the current filter and decorate
 * parameters from FilterDataManager, so the refresh methods only need to call
 * notifyDataSetChanged. Item clicks and FaceStyleController callbacks write the chosen type or
 * style back to FilterDataManager and report it to the AdapterListener. The faceEnabled and
 * unsupported flags dim and block items, and pendingRefresh defers calling apply() on the style
 * controller until position 0 is next bound.
 */
package com.lemon.faceu.filter.facedecorate;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.events.HideSettingContentEvent;
import com.lemon.faceu.common.events.HideSettingRatioEvent;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.filter.FilterConfig;
import com.lemon.faceu.filter.data.FaceDecorateItemData;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.filter.report.FilterPageReport;
import com.lemon.faceu.filter.view.OnTouchRelativeLayout;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FaceDecorateAdapter extends RecyclerView.Adapter implements FaceStyleController.FaceStyleListener{

    private Context mContext;
    AdapterListener listener;

    private FaceDecorateItemData filterData;
    String mPrefix;
    int normalColor;
    int selectedTextColor;
    int unselectedTextColor;
    int itemMargin;
    FilterCategory beautifyCategory;


    private FaceStyleController styleController;
    private boolean unsupported;
    /**
     * viewTypeItem equals viewTypeAdjust (2), so getItemViewType only ever returns 0, 1 or 2, and
     * onCreateViewHolder's else branch builds the adjust-item holders.
     */
    private final int viewTypeStyle = 0, viewTypeDivider = 1, viewTypeAdjust = viewTypeDivider + 1, 
            viewTypeItem = viewTypeAdjust;
    /**
     * The constructor sets this to -1, so the first style change seen by onStyleChanged always
     * counts as a new id.
     */
    private long lastFilterId;
    /**
     * Read once from capture settings and then changed only by setFullScreenRatio; binding uses it
     * to choose white tints for full-screen ratio and normalColor otherwise.
     */
    private boolean fullScreenRatio = CaptureSettings.isDefaultRatio();
    /**
     * showStyleBarAnim stays true until the first style-bar transition starts. styleBarVisible
     * mirrors whether the bar is open and is what each bind passes to setOpened.
     */
    boolean showStyleBarAnim, styleBarVisible;
    /**
     * Only refresh sets this, and nothing clears it afterwards; it makes the style bar editable
     * while the intro animation is still pending.
     */
    private boolean resetRequested = false;
    /**
     * When set, the next bind of position 0 calls apply() on the controller and then clears the
     * flag.
     */
    private boolean pendingRefresh = false;
    /**
     * Built once in the constructor and handed to the controller on every bind of the style row.
     */
    private List<FaceStyleData> items;
    boolean faceEnabled;

    public FaceDecorateAdapter(Context context, AdapterListener listener) {
        lastFilterId = -1;
        mContext = context;
        this.listener = listener;
        filterData = new FaceDecorateItemData(context);
        unselectedTextColor = fullScreenRatio? Color.WHITE :normalColor;

        selectedTextColor = ContextCompat.getColor(context, R.color.app_color);

        beautifyCategory = FilterDataManager.getInstance().getCategoryByName("beautify");
        mPrefix = FilterDataManager.getInstance().getPrefix();


        itemMargin = (int) AppSettings.getInstance().getContext().getResources().
                getDimension(R.dimen.filter_adjust_item_margin);

        normalColor = ContextCompat.getColor(mContext, R.color.common_black);

        items = buildItems();
        // The key defaults to 1, so the intro animation keeps showing until onTransitionStart
        // stores 0.
        showStyleBarAnim = KVSysConfigStorage.getInstance().getInt("sys_need_show_face_style_bar_anim", 1) == 1;

        // While the animation is pending, the bar starts closed. Otherwise it starts open only
        // when the filter set is enabled. The listener is told the starting state here, before any
        // row is bound.
        if (showStyleBarAnim) {
            styleBarVisible = false;
        } else {
            styleBarVisible = FilterDataManager.getInstance().isFilterSetEnabled();
        }
        this.listener.onStyleBarToggle(styleBarVisible);
        unsupported = CaptureSettings.isUseOldBeauty();

    }

    /**
     * Blocked items are recomputed on the next bind through keepFlagForType(type, faceEnabled ||
     * unsupported).
     */
    public void setUnsupported(boolean unsupported) {
        this.unsupported = unsupported;
        notifyRefresh();
    }

    /**
     * The style bar is reopened only if its controller already exists; before the first style-row
     * holder is created, only the redraw happens.
     */
    public void reset() {
        this.notifyRefresh();
        if (styleController != null) {
            styleController.open();
        }
    }


    /**
     * Type 10001 marks a face-shape style, whose name is looked up by filterId. Any other type is
     * an adjust item, named by its type.
     */
    public String getCurrentFilterName() {
        FilterConfig config = FilterDataManager.getInstance().getCurrentFilterParams();
        if (config.type == 10001) {
            return filterData.getFaceShapeName(config.filterId);
        } else {
            return filterData.getItemName(mContext, config.type);
        }
    }

    /**
     * Turning face mode on closes an open style bar. The next bind also disables the controller
     * through setEnabled(!faceEnabled).
     */
    public void setFaceEnabled(boolean enabled) {
        faceEnabled = enabled;
        if (styleBarVisible && faceEnabled && styleController != null) {
            styleController.close();
        }
        notifyRefresh();
    }

    public void setFullScreenRatio(boolean fullScreenRatio) {
        this.fullScreenRatio = fullScreenRatio;
        notifyRefresh();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == viewTypeDivider) {
            View view = View.inflate(mContext, R.layout.filter_face_adjust_item_divider, null);
            holder = new DividerViewHolder(view);
        }  else if (viewType == viewTypeStyle) {
            View view = View.inflate(mContext, R.layout.layout_face_style_view_holder, null);
            holder = new FaceStyleViewHolder(view);
        } else{
            View view = View.inflate(mContext, R.layout.filter_face_adjust_item, null);
            holder = new AdjustItemViewHolder(view);
        }
        return holder;
    }

    /**
     * Pairs each face-shape name id with the drawables at the same index and with the resource id
     * of the beautify filter at that index. For example, with 5 names and 3 filter infos, items 0
     * to 2 get filter resource ids and items 3 and 4 get ids 3 and 4. A null info list gives an
     * empty list. Both drawable arrays must be at least as long as the name-id array.
     */
    private List<FaceStyleData> buildItems(){
        List<FaceStyleData> datas= new ArrayList<>();

        int[] faceShapeRes = filterData.getFaceShapeDrawablesB();
        int[] faceShapeGray = filterData.getFaceShapeDrawablesW();
        int[] faceShapeTextIdRes = filterData.getFaceShapeNameIds();


        List<FilterInfo> itemInfos = FilterDataManager.getInstance().getCategoryByName("beautify").getFilterInfoList();
        if (itemInfos == null){
            return datas;
        }
        for(int i = 0; i < faceShapeTextIdRes.length; ++i) {
            String name = mContext.getString(faceShapeTextIdRes[i]);
            if (i >= itemInfos.size()) {
                // no filter info for this index, the index serves as id
                FaceStyleData data = new FaceStyleData(i, faceShapeRes[i], faceShapeGray[i],
                        name);
                datas.add(data);
                continue;
            }
            FaceStyleData data = new FaceStyleData(itemInfos.get(i).getResourceId(), faceShapeRes[i], faceShapeGray[i],
                    name);
            datas.add(data);
        }

        return datas;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        
        int viewType = getItemViewType(position);
        if (viewType == viewTypeDivider) {
            DividerViewHolder dividerViewHolder = (DividerViewHolder) holder;
            dividerViewHolder.dividerView.setBackgroundColor(fullScreenRatio ? Color.WHITE : normalColor);
            return;
        }
        // The parameters are read again on every bind, so the selection always follows
        // FilterDataManager rather than state kept in the adapter.
        FilterConfig config = FilterDataManager.getInstance().getCurrentFilterParams();
        FaceDecorateInfo decorateInfo = FilterDataManager.getInstance().getFaceDecorateParams();
        viewType = getItemViewType(position);
        if (viewType == viewTypeStyle) {

            int unSelectedColor = fullScreenRatio ? Color.WHITE : normalColor;
            int selectedColor = fullScreenRatio ? R.drawable.face_style_point_white : R.drawable.face_style_point_black;
            FaceStyleViewHolder styleViewHolder = (FaceStyleViewHolder) holder;
            // FaceStyleViewHolder normally creates the controller already; this covers the case
            // where the field is still null.
            if (styleController == null) {
                styleController = new FaceStyleController(styleViewHolder.styleLayout);
            }
            // Every bind pushes the full current state into the controller. apply() is called only
            // while pendingRefresh is set, and clearing the flag means later binds skip it.
            styleController.setItems(items).setEnabled(!faceEnabled).setFaceStyleId(config.filterId).setSelectedIndex(selectedColor)
                    .setEditable(showStyleBarAnim && resetRequested)
                    .setListener(this).setOpened(styleBarVisible)
                    .setShowPreview(fullScreenRatio).setOffset(0xff32dac3, unSelectedColor);
            if (pendingRefresh) {
                styleController.setEditable(showStyleBarAnim && resetRequested).apply();
                pendingRefresh = false;
            }
            return;

        } else  if (viewType == viewTypeItem) {
            // Skips the style row and the divider, so a position of 2 maps to item 0 in
            // filterData.
            final int realPos = position - 2;
            int type = filterData.getItemType(realPos);

            // When the helper flags the type under face mode or unsupported beauty, the item is
            // dimmed to 30% alpha and its press feedback is turned off. Clicks still reach
            // ItemClickListener, which shows a toast instead.
            boolean isDegradeOpened = DecorateHelper.INSTANCE.keepFlagForType(type, faceEnabled || unsupported);

            AdjustItemViewHolder adjustItemViewHolder = (AdjustItemViewHolder) holder;
            adjustItemViewHolder.touchLayout.setAlpha(isDegradeOpened ? .3f : 1f);
            adjustItemViewHolder.clickable = !isDegradeOpened;


            int filterDrawableId = filterData.getPanelIcon(realPos);
            // When an icon id is 0 or less, it is logged and the holder keeps its earlier name,
            // selection and click listener.
            if (filterDrawableId <= 0) {
                Logger2.i("FaceDecorateAdapter", "onBindViewHolder: resId = " + filterDrawableId);
                return;
            }
            // An item counts as selected when its type matches the type in the current filter
            // parameters.
            boolean selectd = config.type == type;
            String name = filterData.getName(realPos);
            adjustItemViewHolder.iconView.setImageResource(filterDrawableId);

            boolean showEditingTip = DecorateHelper.INSTANCE.isBlocked(type, config, decorateInfo, isDegradeOpened);
            adjustItemViewHolder.bindItem(type, selectd, new ItemClickListener(position, type, name), name, showEditingTip);
            AccessibilityUtil.setContentDescription(adjustItemViewHolder.touchLayout, name);
        }
    }

    /***
     * 美肌
     */
    void applyBeautySkin() {
        // Applies the skin filter that the current parameters point to through skinFilterId.
        // Nothing happens when the parameters are null or storage has no filter with that id.
        FilterConfig config = FilterDataManager.getInstance().getCurrentFilterParams();
        if (config != null) {
            FilterInfo skinInfo = FilterStorageV2.getInstance().getFilterById(config.skinFilterId);
            if (skinInfo != null) {
                FilterDataManager.getInstance().applyFilter(skinInfo, false);
                Logger2.i("FaceDecorateAdapter", "use beauty skin:%d", skinInfo.getResourceId());
            }
        }
    }


    /**
     * change selected type when click different adjust item view
     */
    void setSelectedType(int type) {
        // The chosen type goes to FilterDataManager.setFilterIntensity; onStyleChanged passes
        // 10001 here for face-shape styles.
        FilterDataManager.getInstance().setFilterIntensity(type);
    }

    @Override
    public int getItemCount() {
        // The two fixed rows (style bar and divider) come before the adjust items.
        return 2  + filterData.getItemCount();
    }

    class DividerViewHolder extends RecyclerView.ViewHolder {
        ImageView dividerView;
        
        public DividerViewHolder(View itemView) {
            super(itemView);

            dividerView = itemView.findViewById(R.id.view_divider);
        }
    }


    class AdjustItemViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameView;
        ImageView editingTip;
        OnTouchRelativeLayout touchLayout;
        /**
         * Updated on every bind from the blocked state; when false, the touch listener gives no
         * press feedback.
         */
        boolean clickable = true;

        public AdjustItemViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.iv_face_adjust_item_view);
            nameView = (TextView) itemView.findViewById(R.id.tv_face_adjust_item_name);
            editingTip = itemView.findViewById(R.id.iv_face_adjust_editing_tip);
            touchLayout = itemView.findViewById(R.id.rl_face_adjust_item_content);
            // Every branch returns false, so the touch never consumes the event and the click
            // listener still fires. The only effect is dimming the icon and name to 50% while
            // pressed, and only for items that are clickable, enabled and not already selected.
            touchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!clickable) {
                        return false;
                    }

                    if (touchLayout.isClickable() == false) {
                        return false;
                    }


                    if (iconView.isSelected()) {
                        return false;
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            iconView.setAlpha(0.5f);
                            nameView.setAlpha(0.5f);
                            return false;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            iconView.setAlpha(1f);
                            nameView.setAlpha(1f);
                            return false;
                        default:
                            return false;
                    }
                }

            });
        }

        /**
         * Type 10002 is forced back to full alpha, which undoes the 0.3 dim set in
         * onBindViewHolder for that type. Selected items get the tint 0xff32dac3 and
         * selectedTextColor. Unselected items are tinted white in full-screen ratio and
         * normalColor otherwise, and the adapter-wide unselectedTextColor is updated to match
         * before it colours the name.
         */
        void bindItem(int type, boolean selected, View.OnClickListener listener, String name, boolean showEditingTip) {
            touchLayout.setOnClickListener(listener);
            if (type == 10002) {
                touchLayout.setAlpha(1);
            }
            this.iconView.setSelected(selected);
            if (selected) {
                this.iconView.setColorFilter(0xff32dac3);
            } else {
                if (fullScreenRatio) {
                    this.iconView.setColorFilter(Color.WHITE);
                    unselectedTextColor = Color.WHITE;
                } else {
                    this.iconView.setColorFilter(FaceDecorateAdapter.this.normalColor);
                    unselectedTextColor = normalColor;
                }
            }
            this.nameView.setTextColor(selected? selectedTextColor : unselectedTextColor);
            this.nameView.setText(name);
            editingTip.setVisibility(showEditingTip ? View.VISIBLE : View.GONE);
        }
    }

    class FaceStyleViewHolder extends RecyclerView.ViewHolder{
        FaceStyleLayout styleLayout;

        public FaceStyleViewHolder(View itemView) {
            super(itemView);

            styleLayout = itemView.findViewById(R.id.face_style_layout);
            // Creates a controller whenever this holder is created, replacing any earlier one;
            // onBindViewHolder creates one only when the field is still null.
            styleController = new FaceStyleController(styleLayout);
        }
    }

    /**
     * filterId holds the adjust item's type, not a filter resource id.
     */
    class ItemClickListener implements View.OnClickListener{
        int position;
        int filterId;
        String name;
        ItemClickListener(int position, int filterId, String name){
            this.position = position;
            this.filterId = filterId;
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            // A blocked type shows the unsupported message when old beauty is in use, and the
            // conflict message otherwise.
            if (DecorateHelper.INSTANCE.keepFlagForType(filterId, faceEnabled || unsupported)) {
                int msgId = unsupported ? R.string.str_face_decorate_un_support :
                        R.string.str_face_decorate_conflict;
                listener.showToast(msgId);
                return;
            }

            // For type 10002, the skin filter is applied before the type is selected.
            if (filterId == 10002) {
                applyBeautySkin();
            }
            setSelectedType(filterId);
            listener.onFilterSelected(position, filterId, name);
            // Redraws the list so the new selection shows, then posts events that hide the
            // settings content and ratio panels.
            notifyRefresh();
            EventBus.getInstance().post(new HideSettingContentEvent());
            EventBus.getInstance().post(new HideSettingRatioEvent());
        }
    }

    /**
     * With a controller present, the editable state is applied at once. Otherwise pendingRefresh
     * makes the first bind of position 0 apply it.
     */
    public void refresh() {
        this.resetRequested = true;
        if (styleController != null) {
            styleController.setEditable(showStyleBarAnim).apply();
        } else {
            this.pendingRefresh = true;
        }
        notifyDataSetChanged();
    }


    /**
     * Always defers apply() to the next bind of the style row, unlike refresh, which applies right
     * away when it can.
     */
    public void notifyRefresh() {
        this.pendingRefresh = true;
        notifyDataSetChanged();
    }


    public interface AdapterListener {
        void onFilterSelected(int position, int filterId, String name);
        void onFilterSelectedById(long filterId, String name, int categoryId);
        void showToast(int resId);
        void onStyleBarToggle(boolean opened);
    }

    /**
     * Any position from 2 up is an adjust item, which matches the two fixed rows counted in
     * getItemCount.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return viewTypeStyle;
        }else if (position == 1){
            return viewTypeDivider;
        } else {
            return viewTypeItem;
        }

    }

    /**
     * A change is accepted when it is a reset or face mode is off; otherwise a conflict toast is
     * shown. A new styleId is stored in lastFilterId and used, and a repeated one triggers a
     * redraw. In both cases useFilterById then uses styleId, the listener is told, and 10001
     * becomes the selected type.
     */
    @Override
    public void onStyleChanged(boolean reset, long styleId, String styleName, int categoryId, int actionSource) {
        if (reset || !faceEnabled) {
            if (lastFilterId != styleId) {
                lastFilterId = styleId;
                FilterDataManager.getInstance().useFilterById(styleId);
            } else {
                notifyRefresh();
            }
            FilterDataManager.getInstance().useFilterById(styleId);
            listener.onFilterSelectedById(styleId, styleName, actionSource);
            setSelectedType(10001);
            // Only user-driven changes (not resets) report the category and store that a face
            // style has been chosen.
            if (!reset) {
                FilterPageReport.reportShapeCategoryById(categoryId);
                KVSysConfigStorage.getInstance().setInt("sys_chosen_face_style", 1);
            }
        } else {
            this.listener.showToast(R.string.str_face_decorate_conflict);
        }

    }

    /**
     * The first transition ends the intro animation for good by storing 0 under the key the
     * constructor reads, and marks the bar as visible.
     */
    @Override
    public void onTransitionStart() {
        if (showStyleBarAnim) {
            showStyleBarAnim = false;
        }
        styleBarVisible = true;
        KVSysConfigStorage.getInstance().setInt("sys_need_show_face_style_bar_anim", 0);
    }

    /**
     * The open state is stored as FilterDataManager's filter-enabled flag, which the constructor
     * reads for the starting visibility when no animation is pending.
     */
    @Override
    public void onOpenChanged(boolean isOpen) {
        styleBarVisible = isOpen;
        FilterDataManager.getInstance().setFilterEnabled(isOpen);
        listener.onStyleBarToggle(isOpen);
    }

    /**
     * The conflict toast is shown at the end of every transition.
     */
    @Override
    public void onTransitionEnd() {
        listener.showToast(R.string.str_face_decorate_conflict);
    }

}
