/*
 * Drives a RecyclerView of nine fixed body-shaping rows whose icons and names come from a static
 * table. The filter data passed to setFilterCategory supplies only its first FilterInfo, which is
 * the shared resource behind every row. onBindViewHolder styles each row from the selection, the
 * full-screen flag, the disabled flag and the stored beauty level, and attaches an
 * ItemClickListener that the holder's touch listener fires when the finger lifts. A tap may queue
 * a download of the shared resource, then either reports a locked tap or moves the selection,
 * applies the body intensity, informs the Callback2 owner and posts usage events.
 */
package com.lemon.faceu.filter.body;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.events.FilterUseEvent;
import com.lemon.faceu.common.events.HideSettingContentEvent;
import com.lemon.faceu.common.events.HideSettingRatioEvent;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.filter.data.FaceBeautyIdMapper;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.FilterLoadManager;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.report.FilterPageReport;
import com.lemon.faceu.filter.view.OnTouchRelativeLayout;
import com.lemon.faceu.filter.view.TwoFaceIcon;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.CameraModeUtils;
import com.lm.components.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class BodyAdapter extends RecyclerView.Adapter {
    private static final String TAG = "BodyAdapter";
    /**
     * The order of this list defines positions 0 to 8: getItemCount, getItemName, binding and the
     * feature index lookup all index by it.
     */
    private static final List<FilterItem> bodyItems = new ArrayList<>();

    static {
        bodyItems.add(new FilterItem(R.drawable.panel_ic_body_whole_b, R.string.thin_body));
        bodyItems.add(new FilterItem(R.drawable.panel_ic_head_b, R.string.small_head));
        bodyItems.add(new FilterItem(R.drawable.panel_ic_longleg_b, R.string.long_leg));
        bodyItems.add(new FilterItem(R.drawable.panel_ic_leg_b, R.string.thin_leg));
        bodyItems.add(new FilterItem(R.drawable.panel_ic_waist_b, R.string.thin_waist));
        bodyItems.add(new FilterItem(R.drawable.panel_ic_chest_b, R.string.big_breast));
        bodyItems.add(new FilterItem(R.drawable.panel_ic_hip_b, R.string.big_hip));
        bodyItems.add(new FilterItem(R.drawable.panel_ic_arm_b, R.string.thin_arm));
        bodyItems.add(new FilterItem(R.drawable.panel_ic_shoulder_b, R.string.swan_neck));
    }

    private final Context mContext;
    private BodyAdapter.Callback2 callback;
    private final FaceBeautyIdMapper filterDataProvider;
    private int normalColor;
    private int selectedColor;

    private boolean disabled = false;

    /**
     * Starts empty, so a bind before setFilterCategory only records the position. Clicks and icon
     * tags read element 0 only.
     */
    private FilterInfo[] filterInfos = new FilterInfo[0];

    public int selectedPosition = 0; //默认是0
    /**
     * When true, icons, text and the divider are drawn in white instead of the normal colors.
     */
    private boolean fullScreenRatio = CaptureSettings.isDefaultRatio();

    BodyAdapter(Context context, BodyAdapter.Callback2 callback2) {
        mContext = context;
        callback = callback2;

        filterDataProvider = new FaceBeautyIdMapper(context);
        normalColor = ContextCompat.getColor(mContext, R.color.common_black);
        selectedColor = ContextCompat.getColor(context, R.color.app_color);

        // Paired with getItemId returning the position, which stays valid because the row list is
        // fixed.
        setHasStableIds(true);
    }

    /**
     * Unlike highlightItem, this does not redraw, so rows show the old selection until the next
     * notify.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /** Moves the highlight to the row at position and redraws the rows. */
    public void highlightItem(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public String getItemName(int position) {
        // The position must be 0 to 8, or the list lookup throws.
        return mContext.getResources().getString(bodyItems.get(position).name);
    }

    public void setFullScreenRatio(boolean fullScreenRatio) {
        this.fullScreenRatio = fullScreenRatio;
        notifyDataSetChanged();
    }

    /**
     * A null list is logged and ignored, which keeps the previous array. Otherwise the list is
     * copied into a fresh array and all rows are rebound.
     */
    void setFilterCategory(FilterCategory content) {
        Logger2.i(TAG, "setFilterContent : " + content.getCategory());

        List<FilterInfo> groups = content.getFilterInfoList();
        if (groups == null) {
            Logger2.e(TAG, "setFilterContent by groups is null");
            return;
        }

        Logger2.i(TAG, "setFilterContent by groups size " + groups.size());

        FilterInfo[] filterInfoArray = new FilterInfo[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            filterInfoArray[i] = groups.get(i);
        }

        this.filterInfos = filterInfoArray;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.body_item, viewGroup, false);
        return new BodyAdapter.BodyViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder t, int i) {
        BodyAdapter.BodyViewHolder holder = (BodyAdapter.BodyViewHolder) t;
        // Stored before the empty check, so the touch listener can compare it with
        // selectedPosition even on a row that was not fully bound.
        holder.position = i;
        // With no filter data the row keeps whatever an earlier bind left, and no new click
        // listener is created, because the listener reads element 0.
        if (filterInfos.length == 0) {
            Logger2.e(TAG, "empty body items");
            return;
        }

        String itemName = mContext.getResources().getString(bodyItems.get(i).name);
        int iconRes = bodyItems.get(i).iconRes;

        int contentWidth = holder.contentLayout.getLayoutParams().width;
        CameraModeUtils.getScreenWidth();
        // Only row 0 gets the leading layout with the divider after it, whichever row is selected.
        boolean isSelected = i == 0;

        if (isSelected) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.divider.setColorFilter(fullScreenRatio ? 0xffffffff : 0xff000000);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)holder.divider.getLayoutParams();
            // Example: with a space of 10 px, the divider sits 50 dp plus 20 px from the left
            // while the row content shifts 10 px left.
            params.leftMargin = DimenUtils.dpToPx(50.0F) + (callback.getSpace() * 2);
            holder.divider.setLayoutParams(params);

            holder.contentLayout.setTranslationX(-callback.getSpace());
            holder.nameView.setTranslationX(-callback.getSpace());
            holder.editingTip.setTranslationX(-callback.getSpace());
        } else {
            holder.divider.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)holder.divider.getLayoutParams();
            params.leftMargin = 0;
            holder.divider.setLayoutParams(params);


            holder.contentLayout.setTranslationX(0);
            holder.nameView.setTranslationX(0);
            holder.editingTip.setTranslationX(0);
        }

        AccessibilityUtil.setContentDescription(holder.contentLayout, itemName);

        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setText(itemName);

        // Every row tags its icon with the first filter's id, since all rows share one resource.
        Long cloudResourceId = filterInfos[0].getResourceId();


        holder.clickListener = new ItemClickListener(holder, i, itemName);

        if (holder.iconView.getTag(R.id.filter_id_key) == null || holder.iconView.getTag(R.id.filter_id_key) != cloudResourceId) {
            holder.iconView.clear();
        }
        holder.iconView.setTag(R.id.filter_id_key, cloudResourceId);
        holder.iconView.setLocalResIgnorePress(isSelected);
        holder.iconView.setUseLocalRes(true);
        holder.iconView.loadUrls(mContext, String.valueOf(iconRes), String.valueOf(iconRes));
        holder.iconView.setColorFilter(fullScreenRatio ? 0xffffffff : normalColor);
        holder.iconView.setFullScreenRatio(fullScreenRatio);

        // The selection styling here overrides the default tint set just above.
        if (selectedPosition == i) {
            holder.iconView.setSelected(true);
            holder.iconView.setColorFilter(0xff32dac3);
            holder.nameView.setTextColor(selectedColor);
        } else {
            holder.iconView.setSelected(false);
            holder.iconView.setColorFilter(fullScreenRatio ? 0xffffffff : normalColor);
            holder.nameView.setTextColor(fullScreenRatio ? 0xffffffff : normalColor);
        }

        // Maps the row to a beauty feature index; the editing tip shows whenever that feature's
        // stored level is nonzero.
        int featureIndex = filterDataProvider.getFeatureIndex(i);
        int level = FilterDataManager.getInstance().getBeautyParams().getLevel(featureIndex);
        if (level != 0) {
            holder.editingTip.setVisibility(View.VISIBLE);
        } else {
            holder.editingTip.setVisibility(View.GONE);
        }

        // Runs last, so a disabled panel overrides the selection colors and the editing tip. With
        // clickable false, taps are routed to onLockedClick.
        if (disabled) {
            holder.clickable = false;
            holder.contentLayout.setAlpha(0.27f);
            holder.nameView.setAlpha(0.5f);
            holder.divider.setAlpha(0.1f);

            holder.iconView.setSelected(false);
            holder.iconView.setColorFilter(fullScreenRatio ? 0xffffffff : normalColor);
            holder.nameView.setTextColor(fullScreenRatio ? 0xffffffff : normalColor);
            holder.editingTip.setVisibility(View.GONE);
        } else {
            holder.clickable = true;
            holder.contentLayout.setAlpha(1f);
            holder.nameView.setAlpha(1f);
            holder.divider.setAlpha(0.2f);
        }
    }

    @Override
    public int getItemCount() {
        return bodyItems.size();
    }

    /**
     * 上报滤镜使用信息
     */
    private void postFilterEvent(long filterId, String filterName) {
        // The resource id is narrowed to int, so only its low 32 bits reach resultCode.
        FilterUseEvent filterUseEvent = new FilterUseEvent();
        filterUseEvent.resultCode = (int) filterId;
        filterUseEvent.filterName = filterName;
        EventBus.getInstance().post(filterUseEvent);
    }

    /**
     * Rebinds every row so the dimming and clickability take effect at once.
     */
    void setDisabled(boolean disabled) {
        this.disabled = disabled;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class BodyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Receives the raw touches; the click is dispatched by hand from its touch listener rather
         * than through a click listener.
         */
        private OnTouchRelativeLayout touchLayout;
        RelativeLayout contentLayout;
        TwoFaceIcon iconView;
        TextView nameView;
        ImageView divider;
        ImageView editingTip;

        View.OnClickListener clickListener;

        /**
         * Set by onBindViewHolder and compared with selectedPosition to decide whether a press
         * dims the row.
         */
        int position;

        boolean clickable = true;

        public BodyViewHolder(View itemView) {
            super(itemView);
            touchLayout = itemView.findViewById(R.id.rl_body_item);
            contentLayout = itemView.findViewById(R.id.rl_body_item_content);
            iconView = itemView.findViewById(R.id.iv_body_item_icon);
            nameView = itemView.findViewById(R.id.tv_body_item_name);
            editingTip = itemView.findViewById(R.id.iv_editing_tip);
            divider = itemView.findViewById(R.id.v_body_divider);

            touchLayout.setClickable(true);
            touchLayout.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Disabled rows skip the pressed dimming. A lift still reaches the click
                    // listener, which reports the locked tap.
                    if (!clickable) {
                        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
                            clickListener.onClick(v);
                        }
                        return false;
                    }

                    // An unselected row dims to half alpha while pressed and is restored on lift
                    // or cancel, while the selected row keeps full alpha. Only a lift dispatches
                    // the click, so a cancelled gesture selects nothing.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (position != selectedPosition) {
                                iconView.setAlpha(0.5f);
                                nameView.setAlpha(0.5f);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            if (position != selectedPosition) {
                                iconView.setAlpha(1.0f);
                                nameView.setAlpha(1.0f);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (position != selectedPosition) {
                                iconView.setAlpha(1.0f);
                                nameView.setAlpha(1.0f);
                            }

                            if (clickListener != null) {
                                clickListener.onClick(v);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                        default:
                            break;
                    }

                    // Returning false lets the layout's own touch handling run as well; because
                    // the layout is clickable, it keeps receiving the rest of the gesture,
                    // including the lift.
                    return false;
                }
            });
        }
    }

    /**
     * Holds the position, name and holder captured at bind time, so a tap acts on the row as it
     * was last bound.
     */
    class ItemClickListener implements View.OnClickListener {

        int position;
        String name;
        BodyAdapter.BodyViewHolder holder;

        ItemClickListener(BodyAdapter.BodyViewHolder holder, int position, String name) {
            this.position = position;
            this.holder = holder;
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            // Settings panels are hidden on every tap, locked ones included.
            EventBus.getInstance().post(new HideSettingContentEvent());
            EventBus.getInstance().post(new HideSettingRatioEvent());

            // The download check below runs before the locked and same-row checks. Any tap, even
            // on a disabled or already selected row, can therefore queue a high-priority load of
            // the shared resource when its status is 0, 2, 4 or 5.
            FilterInfo filterInfo = filterInfos[0];
            int downloadStatus = filterInfo.getDownloadStatus();
            //客户端标记未下载
            if (downloadStatus == 0
                    || downloadStatus == 4
                    || downloadStatus == 5
                    || downloadStatus == 2) {

                filterInfo.setDownloadStatus(downloadStatus);
                FilterLoadManager.getInstance().postHighLevelTask(filterInfo);
            }

            // A locked tap stops here, after the download request, and leaves the selection
            // unchanged.
            if (!holder.clickable) {
                callback.onLockedClick();
                return;
            }

            // Re-tapping the selected row does nothing further.
            if (selectedPosition == position) {
                return;
            }

            // Updated before the callback, so the owner already sees the new selection.
            selectedPosition = position;

            int featureIndex = filterDataProvider.getFeatureIndex(position);
            // Switches the body intensity to the tapped feature before the owner is told. All rows
            // are then rebound to move the highlight.
            FilterDataManager.getInstance().setFilterIntensityBody(featureIndex);
            callback.onItemSelected(position, filterInfo, featureIndex, name);
            notifyDataSetChanged();
            // Set before the report, so the report carries the row's localized name.
            filterInfo.setDisplayName(name);
            FilterPageReport.reportFilterItemClick(filterInfo);
            postFilterEvent(filterInfo.getResourceId(), filterInfo.getName());
        }
    }

    private static class FilterItem {
        private final int iconRes;
        private final int name;

        private FilterItem(int iconRes, int name) {
            this.iconRes = iconRes;
            this.name = name;
        }
    }

    /**
     * getSpace supplies the pixel offset used to shift row 0 and to place its divider.
     */
    public interface Callback2 {

        void onItemSelected(int position, FilterInfo filterInfo, final int angle, String name);

        void onLockedClick();

        int getSpace();
    }
}
