/*
 * Bottom panel that lets the user pick a watermark from a horizontal list. init inflates the
 * layout, makes taps on the panel and its arrow hide it, and fills the adapter with every
 * watermark group plus the none entry, sorted. Tapping an item makes it the only selected entry,
 * stores its id in WaterMarkManager, notifies the listener and scrolls the list toward it. Hiding
 * plays a slide-down animation and then removes the view from its parent. Entries of type 3 also
 * consult the attached picture fragment for location permission.
 */
package com.lemon.faceu.business.decorate;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.common.utlis.WaterMarkEntity;
import com.lemon.faceu.common.utlis.WaterMarkManager;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.image.FuImageView;
import com.lm.components.utils.DimenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WaterMarkSelectLayout extends LinearLayout {

    private Context mContext;
    private RecyclerView watermarkRecycler;
    /**
     * Stays null until setFragmentDecoratePicture is called. Taps on type-3 entries then return
     * early, and showPositionSelector only logs.
     */
    private FragmentDecoratePicture decoratePictureFragment;
    private OnWaterMarkSelectListener listener;

    /**
     * Blocks a second hide while a hide animation runs; it is set back to true when that animation
     * ends.
     */
    private boolean canHide = true;
    private boolean unused = false;

    public interface OnWaterMarkSelectListener {
        void onWaterMarkHidden();

        void onWaterMarkSelected(int watermarkID);
    }

    public WaterMarkSelectLayout(Context context) {
        this(context, null);
    }

    public WaterMarkSelectLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterMarkSelectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.frag_select_water_mark, this);
        // With a non-null root and attach set, inflate returns this layout itself. Taps that no
        // child handles therefore hide the panel.
        rootView.setOnClickListener(hideClickListener);
        LinearLayout arrowDown = (LinearLayout) rootView.findViewById(R.id.ll_watermark_arrow_down);
        arrowDown.setOnClickListener(hideClickListener);
        LinearLayout selectorBg = (LinearLayout) rootView.findViewById(R.id.ll_watermark_selector_bg);
        // The empty listener consumes taps on the selector background, so they do not reach the
        // hide handler.
        selectorBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        selectorBg.setBackgroundColor(Color.WHITE);
        watermarkRecycler = (RecyclerView) rootView.findViewById(R.id.rv_watermark_selector);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppSettings.getInstance().getContext(), LinearLayoutManager.HORIZONTAL, false);
        watermarkRecycler.setLayoutManager(linearLayoutManager);
        WaterMarkAdapter watermarkAdapter = new WaterMarkAdapter();

        List<WaterMarkEntity> sortedList = new ArrayList<>();
        sortedList.addAll(WaterMarkManager.getConciseList());
        sortedList.addAll(WaterMarkManager.getSceneryList());
        sortedList.addAll(WaterMarkManager.getLovelyList());
        sortedList.add(WaterMarkManager.getNoneWatermark());
        // Uses WaterMarkEntity's natural ordering; the none entry is sorted along with the others,
        // not kept last.
        Collections.sort(sortedList);
        watermarkAdapter.setItems(sortedList);
        watermarkRecycler.setAdapter(watermarkAdapter);
    }

    private OnClickListener hideClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hideLayout();
        }
    };

    public void setOnWaterMarkSelectLsn(OnWaterMarkSelectListener listener) {
        this.listener = listener;
    }

    /**
     * this method will be called in {@link #onDetachedFromWindow()}, subclass can do destroy job here
     */
    public void onDestroy() {

    }

    /**
     * if it's already been added into window, hide it
     *
     * @return true if it's been added to window
     */
    public boolean dismissIfAttached() {
        // Having a parent counts as attached. True is returned even when hideLayout does nothing
        // because a hide is already running.
        if ((ViewGroup) getParent() != null) {
            hideLayout();
            return true;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Runs the onDestroy hook before the view finishes detaching.
        onDestroy();
        super.onDetachedFromWindow();
    }

    public void onShow() {

    }

    public void showPositionSelector() {
        if (decoratePictureFragment == null) {
            Logger2.i("SelectWaterMarkLayout", "showPositionSelectorLayout: ");
            return;
        }
    }

    private void hideLayout() {
        if (!canHide) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(AppSettings.getInstance().getContext(), R.anim.anim_watermark_selector_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(WaterMarkSelectLayout.this);
                }
                // Re-enabled only after the view has been removed, so a re-added panel can be
                // hidden again.
                canHide = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
        // Hiding is blocked from the moment the animation starts, and the listener is told
        // immediately rather than when the animation ends.
        canHide = false;
        if (listener != null) {
            listener.onWaterMarkHidden();
        }
    }

    private class WaterMarkAdapter extends RecyclerView.Adapter<WaterMarkViewHolder> {

        private List<WaterMarkEntity> items;

        public WaterMarkAdapter() {
            items = new ArrayList<>();
        }

        /**
         * A null list is ignored and the previous items remain; otherwise the caller's list object
         * itself is kept.
         */
        public void setItems(List<WaterMarkEntity> items) {
            if (items == null) {
                return;
            }
            this.items = items;
        }

        @NonNull
        @Override
        public WaterMarkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = View.inflate(AppSettings.getInstance().getContext(), R.layout.adapter_watermark_selector_item, null);
            return new WaterMarkViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull WaterMarkViewHolder holder, int position) {
            final WaterMarkEntity entity = items.get(position);
            if (entity.isLocalRes()) {
                holder.itemIcon.setImageResource(entity.getPanelRes());
            } else {
                holder.itemIcon.setImageURI(entity.getMarkUrl());
            }

            // The entry with id 99 is tinted black and sized square; every other entry clears the
            // tint and uses the item width and height. Both branches reset these values on each
            // bind because holders are recycled.
            if (entity.getId() == 99) {
                holder.itemIcon.setColorFilter(Color.BLACK);
                ViewGroup.LayoutParams params = holder.itemIcon.getLayoutParams();
                params.width = (int) getResources().getDimension(R.dimen.watermark_selector_none_item_size);
                params.height = (int) getResources().getDimension(R.dimen.watermark_selector_none_item_size);
            } else {
                holder.itemIcon.clearColorFilter();
                ViewGroup.LayoutParams params = holder.itemIcon.getLayoutParams();
                params.width = (int) getResources().getDimension(R.dimen.watermark_selector_item_width);
                params.height = (int) getResources().getDimension(R.dimen.watermark_selector_item_height);
            }

            holder.itemBackground.setSelected(entity.isSelected());
            // The location tip shows only for a selected type-3 entry.
            if (entity.isSelected()
                    && entity.getType() == 3) {
                holder.locationTips.setVisibility(View.VISIBLE);
            } else {
                holder.locationTips.setVisibility(View.GONE);
            }
            holder.itemIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For type 3 with no fragment attached, the tap returns before selection. If
                    // permission is granted and the entry is already selected, the position
                    // selector is asked for. Without permission, permission is requested and the
                    // entry is still selected.
                    if (entity.getType() == 3) {
                        if (decoratePictureFragment == null) {
                            return;
                        }
                        if (decoratePictureFragment.isLocationPermissionGranted()) {
                            if (WaterMarkManager.selectedId == entity.getId()) {
                                showPositionSelector();
                            }
                        } else {
                            decoratePictureFragment.requestLocationPermission();
                        }
                    }
                    // The holder's current adapter position is read at tap time, not the position
                    // it was bound with.
                    selectItem(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Exactly the tapped entry ends up selected, and only it is reported to the manager and
         * the listener. notifyDataSetChanged then rebinds every row so the highlight and tips
         * update.
         */
        private void selectItem(int position) {
            for (int i = 0; i < items.size(); i++) {
                WaterMarkEntity entity = items.get(i);
                if (position == i) {
                    entity.setSelected(true);
                    WaterMarkManager.setSelectedWatermarkId(entity.getId());
                    if (listener != null) {
                        listener.onWaterMarkSelected(entity.getId());
                    }
                } else {
                    entity.setSelected(false);
                }
            }
            notifyDataSetChanged();
            scrollToItem(position);
        }

        /**
         * Scrolls so that the item's left edge, at position times 100 dp, lands half a screen
         * minus one item width from the left, plus a 5 dp offset. Positions 0 and 1 give the same
         * value as the general formula. For example, at 3x density on a 1080 px screen, the item
         * is 300 px and the half width is 390. Position 2 gives a target of 210, so from offset 0
         * the list scrolls by 225.
         */
        private void scrollToItem(int position) {
            int mOffset = DimenUtils.dpToPx(5.0F);
            int mItemWidth = DimenUtils.dpToPx(100.0F);
            int mScreenHalfWidth = (ViewUtils.getScreenWidth() - mItemWidth) / 2;
            int mStartX = 0;
            int mEndX = 0;
            if (position == 0) {
                mEndX = -mScreenHalfWidth;
            } else if (position == 1) {
                mEndX = mItemWidth - mScreenHalfWidth;
            } else {
                mEndX = position * mItemWidth - mScreenHalfWidth;
            }
            mStartX = watermarkRecycler.computeHorizontalScrollOffset();
            watermarkRecycler.smoothScrollBy(mEndX - mStartX + mOffset, 0);
        }
    }

    private class WaterMarkViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemBackground;
        FuImageView itemIcon;
        TextView locationTips;

        public WaterMarkViewHolder(View itemView) {
            super(itemView);
            itemBackground = (RelativeLayout) itemView.findViewById(R.id.ll_watermark_item_bg);
            itemIcon = (FuImageView) itemView.findViewById(R.id.iv_watermark_item);
            locationTips = (TextView) itemView.findViewById(R.id.tv_location_tips);
        }
    }

    public void setFragmentDecoratePicture(FragmentDecoratePicture fDecoratePicture) {
        decoratePictureFragment = fDecoratePicture;
    }

}
