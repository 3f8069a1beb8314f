/*
 * Shows a whole-face button next to a row of face-style item views that can widen and narrow. It
 * tracks which style is selected and reports that style and its screen offset to the listener
 * carried in FaceStyleController.FaceStyleState. setData drives the layout: it records the item
 * count and enabled flag, builds the item views once, syncs their selection, and then either
 * animates the row open or snaps it to full width. When an expand finishes or resetWidth changes
 * the width, notifyItemSelected posts the cached selection back to the listener. Item views start
 * at container child index 1, so item positions are one less than child indexes.
 */
package com.lemon.faceu.filter.facedecorate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.view.OnTouchRelativeLayout;
import com.lemon.faceu.libfilter.R;
import com.lm.components.utils.DimenUtils;

import java.util.List;

public class FaceStyleLayout extends RelativeLayout {
    /**
     * Added to the full row width in both animateWidth and resetWidth, on top of the item widths.
     */
    private static final int extraPadding = DimenUtils.dp2px(16.0F);

    private Context mContext;
    private RtlLayout childContainer;
    private OnTouchRelativeLayout wholeBtnLayout;
    private ImageView wholeBtnIcon;
    private TextView wholeBtnText;
    private ImageView pointDivider, editingTipView;
    /**
     * Set by setData even when there are no items; it drives the full row width used by
     * animateWidth and resetWidth.
     */
    private int itemCount;
    //===============缓存===============
    private FaceStyleController.FaceStyleState selectedData;
    /**
     * selectedData, selectedName and selectedIndex are filled by saveSelection so that
     * notifyItemSelected can report the selection after an animation or width reset.
     */
    private String selectedName;
    private int selectedIndex;
    /**
     * Read by updateEditingTipVisibility: while false, the tip stays hidden.
     */
    private boolean dataEnabled;

    public FaceStyleLayout(Context context) {
        this(context, null);
    }

    public FaceStyleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceStyleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context){
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_beauty_face_style, this);
        wholeBtnLayout = findViewById(R.id.rl_face_style);
        wholeBtnText = findViewById(R.id.tv_face_style);
        wholeBtnIcon = findViewById(R.id.iv_face_style);
        pointDivider = findViewById(R.id.view_point_divider);
        editingTipView = findViewById(R.id.iv_face_editing_tip);
        childContainer = findViewById(R.id.face_style_child_container);
        AccessibilityUtil.setContentDescription(wholeBtnLayout, mContext.getString(R.string.str_entirety));
    }

    /**
     * Item views are built only while the container holds no items, so later states with different
     * item lists only update the selection on the existing views. An editable state is changed in
     * place to opened=true before expanding. The early return for no items leaves the tip's
     * visibility unchanged.
     */
    public void setData(FaceStyleController.FaceStyleState state) {
        dataEnabled = state.enabled;
        itemCount = state.items != null ? state.items.size() : 0;
        setWholeBtnColor(state.offsetY);
        setWholeBtnAlpha(1f);
        pointDivider.setBackgroundResource(state.selectedIndex);
        if (!hasItems(state.items)) {
            return;
        }
        if (!hasChildItems()) {
            addItemViews(state);
        }

        notifyItemsUpdate(state);
        if(state.editable){
            state.opened = true;
            expand();
            if(state.listener != null){
                state.listener.onTransitionStart();
                state.listener.onOpenChanged(true);
            }
        } else if (state.opened){
            // Already opened but not editable: jump straight to full width with no animation.
            resetWidth();
        }
        updateEditingTipVisibility(state.opened);
    }

    public void updateEditingTipVisibility(boolean opened){
        // The tip is shown only when the row is closed, the base level is non-zero and data is
        // enabled. For example, closed, base level 30 and enabled gives VISIBLE, while base level
        // 0 gives INVISIBLE.
        boolean visible = FilterDataManager.getInstance().getFaceDecorateParams().getBaseLevel() == 0;
        editingTipView.setVisibility(opened||visible||!dataEnabled?View.INVISIBLE:View.VISIBLE);
    }

    private boolean hasChildItems() {
        // The container's first child is not an item view, so more than one child means item views
        // have been added.
        return childContainer.getChildCount() > 1;
    }

    private void addItemViews(final FaceStyleController.FaceStyleState state){
        for (int i = 0; i < state.items.size(); i++) {
            final int position = i;
            final FaceStyleData item = state.items.get(i);
            final String name = item.getName();
            final FaceStyleItemView itemView = new FaceStyleItemView(mContext);
            int selectedColor = R.color.bg_face_style_tv_color_b;
            int normalColor = R.color.bg_face_style_tv_color_w;
            itemView.bind(state.showPreview,item.getFaceStyleId(), item.getNormalIconRes(), item.getSelectedIconRes(), selectedColor, normalColor, item.getName());
            AccessibilityUtil.setContentDescription(itemView, name);
            // An item that matches at build time is cached through saveSelection, so a later
            // expand can report it without a click.
            boolean selected = item.getFaceStyleId() == state.faceStyleId;
            itemView.setItemEnable(state.enabled);
            itemView.setItemSelected(selected);
            if (selected) {
                saveSelection(state, name, position);
            }
            itemView.setEmptyViewOnClkLsn(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click while disabled only sends onTransitionEnd and keeps the selection.
                    // With no listener, a disabled click goes on and changes the selection.
                    if (!state.enabled && state.listener != null) {
                        state.listener.onTransitionEnd();
                        return;
                    }

                    saveSelection(state, name, position);
                    state.faceStyleId = item.getFaceStyleId();
                    if (state.listener != null) {
                        // The offset is measured at click time from where the view sits on screen.
                        int offset = getSelectedItemOffset(itemView);
                        state.listener.onStyleChanged(false, state.faceStyleId, name, position, offset);
                    }
                    notifyItemsUpdate(state);
                }
            });

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) mContext.getResources().getDimension(R.dimen.filter_panel_item_width), LayoutParams.WRAP_CONTENT);
            childContainer.addView(itemView, lp);
        }
    }

    /**
     * Gives the signed distance from the centre of the item's visible part to the screen centre.
     * For example, left 300 with visible width 100 on a 1080 screen gives 300 + 50 - 540 = -190. A
     * null view, a view of another type, or an exception gives 0.
     */
    private int getSelectedItemOffset(View targetView) {
        int offset = 0;
        try {
            if (targetView instanceof FaceStyleItemView) {
                FaceStyleItemView targetItem = (FaceStyleItemView) targetView;
                int[] location = new int[2];
                targetItem.getLocationOnScreen(location);
                Rect rect = new Rect();
                targetItem.getLocalVisibleRect(rect);

                int left = location[0];
                offset = left + rect.width() / 2 - ViewUtils.getScreenWidth() / 2;
            }
        } catch (Exception e) {
            Log.e("FaceStyleLayout", "getSelectedItemOffset error, " + e);
        }

        return offset;
    }

    /**
     * Stores the position in CaptureSettings as well as caching it here for notifyItemSelected.
     */
    private void saveSelection(FaceStyleController.FaceStyleState state, String name, int position) {
        CaptureSettings.setFaceStyleIndex(position);
        selectedData = state;
        selectedName = name;
        selectedIndex = position;
    }

    /**
     * Each child from index 1 is cast to FaceStyleItemView; any failure is logged by the catch and
     * stops the update.
     */
    private void notifyItemsUpdate(FaceStyleController.FaceStyleState state){
        try {
            if (null == childContainer) {
                return;
            }

            int count = childContainer.getChildCount();
            if (count <= 1) {
                return;
            }

            // faceStyleId 0 forces the first item to be selected; the others are still compared
            // with 0.
            boolean isEmpty = state.faceStyleId == 0;
            for (int i = 1; i < count; i++) {
                FaceStyleItemView itemView = (FaceStyleItemView) childContainer.getChildAt(i);
                itemView.applySelected(state.showPreview);
                itemView.setItemEnable(state.enabled);
                if (i == 1 && isEmpty) {
                    itemView.setItemSelected(true);
                } else {
                    itemView.setItemSelected(itemView.getFaceStyleId() == state.faceStyleId);
                }
            }
        } catch (Exception e) {
            Log.e("FaceStyleLayout", "notifyFaceItemsUpdate error, " + e);
        }
    }

    private boolean hasItems(List<FaceStyleData> items) {
        return items != null && !items.isEmpty();
    }

    /**
     * Widens the row from 0 to full width over 320 ms and reports the selection once the animation
     * ends. The tip is hidden right away because it is passed opened=true.
     */
    public void expand() {
        animateWidth(0.0f, 1.0f, 320, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                notifyItemSelected();
            }
        });

        updateEditingTipVisibility(true);
    }

    /**
     * Does nothing until saveSelection has cached a state with a listener. Posting waits for
     * pending layout, so on-screen positions are current, and child selectedIndex + 1 is used
     * because item views start at index 1.
     */
    public void notifyItemSelected() {
        if (null != selectedData && null != selectedData.listener && null != childContainer) {
            childContainer.post(new Runnable() {
                @Override
                public void run() {
                    int offset = 0;
                    if (childContainer.getChildCount() > 1) {
                        View targetView = childContainer.getChildAt(selectedIndex + 1);
                        offset = getSelectedItemOffset(targetView);
                    }

                    selectedData.listener.onStyleChanged(true, selectedData.faceStyleId, selectedName, selectedIndex, offset);
                }
            });
        }
    }

    /**
     * Narrows the row to 0 with no selection callback; the tip may become visible straight away.
     */
    public void collapse() {
        animateWidth(1.0f, 0.0f, 320, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        updateEditingTipVisibility(false);
    }

    /**
     * Full width is worked out again on every frame and scaled by the animated fraction. For
     * example, 5 items of 60 px plus 48 px padding gives 348 px, so a value of 0.5 sets the width
     * to 174.
     */
    private void animateWidth(float start, float end, long duration, AnimatorListenerAdapter animatorListenerAdapter) {
        childContainer.clearAnimation();
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) childContainer.getLayoutParams();
                int width = itemCount * (int) mContext.getResources().getDimension(R.dimen.filter_panel_item_width) + extraPadding;
                int targetWidth = (int) (width * value);
                lp.width = targetWidth;
                childContainer.setLayoutParams(lp);
            }
        });
        if(animatorListenerAdapter!=null){
            animator.addListener(animatorListenerAdapter);
        }
        animator.start();
    }

    /**
     * Sets full width with no animation. Only when the width actually changes does it apply the
     * layout params and report the selection again.
     */
    public void resetWidth(){
        boolean dirty = false;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) childContainer.getLayoutParams();
        int width = itemCount * (int) mContext.getResources().getDimension(R.dimen.filter_panel_item_width) + extraPadding;
        int sourceWidth = lp.width;
        if(width != sourceWidth){
            lp.width = width;
            dirty = true;
        }
        if(dirty){
            childContainer.setLayoutParams(lp);
            notifyItemSelected();
        }
    }

    /**
     * The same int tints the icon and colours the text; setData passes state.offsetY here.
     */
    public void setWholeBtnColor(int color) {
        wholeBtnIcon.setColorFilter(color);
        wholeBtnText.setTextColor(color);
    }

    public void setWholeBtnAlpha(float alpha) {
        wholeBtnIcon.setAlpha(alpha);
        wholeBtnText.setAlpha(alpha);
    }

    public void setWholeBtnClickListener(OnClickListener listener) {
        wholeBtnLayout.setOnClickListener(listener);
    }

    public void setWholeBtnTouchListener(OnTouchListener listener) {
        wholeBtnLayout.setOnTouchListener(listener);
    }
}
