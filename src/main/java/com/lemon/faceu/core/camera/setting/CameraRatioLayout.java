/*
 * Builds a horizontally scrolling row of ratio and grid option buttons from a TreeMap of groups,
 * with a thin divider between groups, and reports taps to a callback. `onFinishInflate` must run
 * before `populateGrid`, because it looks up the scroll view that `populateGrid` checks before
 * building anything. `gridButtons` and `gridIds` are parallel lists filled in the same order, so
 * index i names one button and its option id. `setUpClickAble`, `setMultiGridClickAble` and
 * `selectButton` later walk those lists by index to change alpha, clickability and selection.
 * `animateShow` and `animateDismiss` scale the panel in and out, and dismissing detaches it from
 * its parent.
 */
package com.lemon.faceu.core.camera.setting;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.plugin.camera.grid.GridOption;
import com.lemon.faceu.plugin.camera.grid.GridTitledOption;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.view.SpringButton;
import com.lm.components.utils.DimenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CameraRatioLayout extends RelativeLayout {
    private HorizontalScrollView scrollView;
    private boolean clickEnabled;
    /**
     * Tag value put on buttons whose option reported itself selected while the grid was built;
     * both clickability toggles skip buttons carrying it, so those keep their state.
     */
    private int specialTag = 65671;
    /**
     * Each `populateGrid` call appends here and to `gridIds` without clearing, so an index keeps
     * pairing a button with its id only while both lists grow together.
     */
    private List<SpringButton> gridButtons = new ArrayList<>(0);
    private List<Integer> gridIds = new ArrayList<>(0);
    private List<ImageView> dividers = new ArrayList<>(0);
    /**
     * Captured once at construction and used only to scale the show animation's pivot.
     */
    private int mWidth = ViewUtils.getScreenWidth();
    private MultiGridSelectCallback multiGridCallback;
    private boolean ratioLocked;
    /**
     * Returning true consumes the touch, so the scroll view does not scroll while buttons are not
     * clickable.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return !clickEnabled;
        }
    };

    public interface MultiGridSelectCallback {
        void onGridSelected(int group, int gridId);
    }

    public CameraRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        scrollView.setOnTouchListener(touchListener);
    }

    public void setRatioLock(boolean isRatioLocked) {
        ratioLocked = isRatioLocked;
    }

    public void setGridItems(final TreeMap<Integer, List<GridOption>> ratio, int currentRatioId, boolean clickable) {
        populateGrid(ratio, currentRatioId, clickable, false);
    }

    /**
     * 总共有几个组 来计算 margin
     */
    private int computeMargin(final TreeMap<Integer, List<GridOption>> grid, int contentSize) {
        // One divider sits between each pair of adjacent groups, so there is one fewer gap than
        // groups.
        final int groupSize = grid.size() - 1;
        int totalGridCount = 0;
        for (Map.Entry<Integer, List<GridOption>> entry : grid.entrySet()) {
            totalGridCount += grid.get(entry.getKey()).size();
        }

        // With `contentSize` 135px, 40dp as 120px and a 1080px screen: groups of 3 and 2 give
        // (1080-120-675)/(5+1)/2 = 23, the margin put on each side of every button and divider;
        // too many buttons make it negative.
        return (ViewUtils.getScreenWidth() - DimenUtils.dpToPx(40.0F) - contentSize * totalGridCount) / (totalGridCount + groupSize) / 2;
    }

    public void populateGrid(final TreeMap<Integer, List<GridOption>> grid, int currentRatioId, boolean clickable, boolean updateDefaultGridName) {
        // Without a prior `onFinishInflate`, `scrollView` is null and nothing is built.
        if (grid == null || grid.isEmpty() || scrollView == null) {
            return;
        }

        final int designWidth = DimenUtils.dpToPx(45.0F);

        final int margin = computeMargin(grid, designWidth);

        clickEnabled = clickable;
        LinearLayout gridContainer = (LinearLayout) findViewById(R.id.ll_gridcamera_mutilgrid);

        // Dividers are 1px wide and 26dp tall, with the same horizontal margin as the buttons.
        LinearLayout.LayoutParams dividerLParams = new LinearLayout.LayoutParams(1, DimenUtils.dpToPx(26.0F));
        dividerLParams.setMargins(margin, DimenUtils.dpToPx(22.0F), margin, DimenUtils.dpToPx(28.0F));

        for (Iterator<Map.Entry<Integer, List<GridOption>>> it = grid.entrySet().iterator(); it.hasNext(); ) {
            final Integer groupKey = it.next().getKey();
            final List<GridOption> paramListGroup = grid.get(groupKey);

            // A divider is created and recorded for every group, empty ones included, but only
            // shown when the group has buttons and another group follows.
            ImageView divider = new ImageView(getContext());
            dividers.add(divider);

            if (paramListGroup == null || paramListGroup.isEmpty()) {
                continue;
            }
            for (final GridOption option : paramListGroup) {
                SpringButton btn = createGridButton(option, currentRatioId);

                LinearLayout.LayoutParams paramBtn = new LinearLayout.LayoutParams(designWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramBtn.setMargins(margin, 0, margin, 0);

                gridContainer.addView(btn, paramBtn);

                // A button is active if its option is selected, if `clickable` is true, or, when
                // `updateDefaultGridName` is set, if its id is one of those `isDefaultOption`
                // accepts.
                final boolean enabled = option.isSelected() || (updateDefaultGridName && isDefaultOption(option)) || clickable;

                btn.setAlpha(enabled ? 1.0f : 0.3f);
                btn.setClickable(enabled);

                // Set after `createGridButton`, so this tag replaces the one that method may have
                // put on the current option.
                if (option.isSelected()) {
                    btn.setTag(specialTag);
                }

                // The listener is attached only here, to every button, so a button disabled at
                // this point still responds once a later call makes it clickable.
                {
                    btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Without a registered callback a tap does nothing at all, not even a
                            // change of selection.
                            if (multiGridCallback != null) {
                                multiGridCallback.onGridSelected(groupKey, option.getId());
                                if (CameraRatioController.isAdjustableRatio(option.getId())) {
                                    Logger2.i("MultiGridView", "needRecorded:" + option.getId());
                                    // Only ids that `CameraRatioController` accepts as adjustable
                                    // are written to the config store.
                                    KVSysConfigStorage.getInstance().setInt(159, option.getId());
                                }

                                // Selection moves only when the option has distinct normal and
                                // pressed icons; otherwise the selected state would look the same.
                                if (option.getNormalIcon() != option.getPressedIcon()) {
                                    CameraRatioLayout.this.selectButton(option.getId());
                                }
                            }
                        }
                    });
                }
                gridButtons.add(btn);
                gridIds.add(option.getId());
            }
            // Skipping this after the last group keeps dividers strictly between groups.
            if (it.hasNext()) {
                divider.setBackgroundResource(com.lemon.faceu.libcamera.R.color.black_tenth_percent);
                gridContainer.addView(divider, dividerLParams);
            }
        }
    }

    /**
     * 新建网格选项，icon不同
     *
     * @param option 参数option
     * @return 图片背景已经设置的button
     */
    private SpringButton createGridButton(GridOption option, int currentRatioIcon) {
        // Every option must be a `GridTitledOption`, or this cast throws `ClassCastException`.
        GridTitledOption paramOption = (GridTitledOption) option;
        SpringButton btn = new SpringButton(getContext());

        btn.setDescription(getResources().getString(paramOption.getTitleResId()));
        AccessibilityUtil.setContentDescription(btn, getResources().getString(paramOption.getTitleResId()));

        // selected and default icon states
        StateListDrawable stateListDrawable = new StateListDrawable();
        // `StateListDrawable` uses the first matching state, so the selected icon goes first and
        // the empty state set, which matches everything, goes last.
        stateListDrawable.addState(new int[]{
                android.R.attr.state_selected
        }, getResources().getDrawable(option.getPressedIcon()));

        stateListDrawable.addState(new int[]{}, getResources().getDrawable(option.getNormalIcon()));

        btn.setIcon(stateListDrawable);

        if (paramOption.getId() == currentRatioIcon) {
            btn.setSelected(true);
            btn.setTag(65670);
        } else {
            btn.setSelected(false);
        }
        return btn;
    }

    /**
     * Used only while building the grid and only when `updateDefaultGridName` is true, to keep
     * these ids active.
     */
    boolean isDefaultOption(GridOption option) {
        return option.getId() == 0 || option.getId() == 1 || option.getId() == 2 || option.getId() == 3 || option.getId() == 20;
    }

    public void setUpClickAble(boolean clickable) {
        this.clickEnabled = clickable;
        final int size = gridButtons.size();
        for (int i = 0; i < size; i++) {
            final SpringButton button = gridButtons.get(i);
            // Buttons tagged with `specialTag` are left as they are.
            if (button.getTag() == null || !(button.getTag() instanceof Integer)
                    || ((int) (Integer) button.getTag() != specialTag)) {
                // When enabling with `ratioLocked` set, indices 0 to 4 stay disabled; for example
                // with seven buttons only indices 5 and 6 become active. When disabling, every
                // untagged button is disabled.
                boolean enabled = clickable ? !(ratioLocked && i <= 4) : clickable;
                button.setAlpha(enabled ? 1.0f : 0.3f);
                button.setClickable(enabled);
            }
        }
    }

    public void setMultiGridClickAble(boolean clickable) {
        // Indices 0 to 3 are never touched; since the loop starts at 4, the lock check below only
        // affects index 4.
        for (int i = 4; i < gridButtons.size(); i++) {
            if (gridButtons.get(i).getTag() == null || !(gridButtons.get(i).getTag() instanceof Integer)
                    || ((int) (Integer) gridButtons.get(i).getTag() != specialTag)) {

                boolean enabled = (clickable && !(ratioLocked && i <= 4));
                gridButtons.get(i).setAlpha(enabled ? 1.0f : 0.3f);
                gridButtons.get(i).setClickable(enabled);
            }
        }
    }

    /**
     * The argument is compared with the options' ids. At most one button ends up selected, and
     * none if no option has that id.
     */
    public void selectButton(int optionId) {
        for (int i = 0; i < gridButtons.size(); i++) {
            // The stored Integer is unboxed for the comparison because `optionId` is an int.
            if (gridIds.get(i) == optionId) {
                gridButtons.get(i).setSelected(true);
            } else {
                gridButtons.get(i).setSelected(false);
            }
        }
    }

    public void setPositionLayoutParams(LayoutParams params) {
        if (params != null) {
            setLayoutParams(params);
        }
    }

    public void setMultiGridSelectCallback(MultiGridSelectCallback multiGridCallback) {
        this.multiGridCallback = multiGridCallback;
    }

    public interface DismissCallback {
        void onDismiss();
    }

    public void animateShow(View anchorView, boolean hasAnimation) {
        clearAnimation();
        if (hasAnimation) {
            int location[] = new int[2];

            anchorView.getLocationOnScreen(location);

            Rect rect = new Rect();
            anchorView.getLocalVisibleRect(rect);

            // Pivot X is the anchor's on-screen center, scaled from screen width to `mWidth`; an
            // anchor at x=300 that is 100px wide gives 350 when the widths match. Pivot Y 0 makes
            // the panel grow downward from its top.
            setPivotX(((float) (location[0] + rect.width() / 2))
                    / ViewUtils.getScreenWidth() * mWidth);
            setPivotY(0);

            AnimatorSet s = new AnimatorSet();
            ObjectAnimator x = ObjectAnimator.ofFloat(this, "scaleX", new float[]{0, 1f});
            ObjectAnimator y = ObjectAnimator.ofFloat(this, "scaleY", new float[]{0, 1f});
            // Scale from 0 and fade up from 0.6 run together over 150ms.
            ObjectAnimator a = ObjectAnimator.ofFloat(this, "alpha", new float[]{0.6f, 1f});
            s.setDuration(150);
            s.setInterpolator(new DecelerateInterpolator());
            s.play(x).with(y).with(a);
            s.start();
        }
    }

    public void animateDismiss(boolean hasAnimation, final DismissCallback dismissCallback) {
        clearAnimation();
        if (hasAnimation) {
            AnimatorSet s = new AnimatorSet();
            ObjectAnimator x = ObjectAnimator.ofFloat(this, "scaleX", new float[]{1f, 0});
            ObjectAnimator y = ObjectAnimator.ofFloat(this, "scaleY", new float[]{1f, 0});
            // The reverse of `animateShow`, but it keeps the pivot left by the last show.
            ObjectAnimator a = ObjectAnimator.ofFloat(this, "alpha", new float[]{1f, 0.6f});
            s.setDuration(150);
            s.setInterpolator(new DecelerateInterpolator());
            s.play(x).with(y).with(a);
            s.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view is detached before the callback runs, so the callback sees it
                    // already removed.
                    removeFromParent();
                    if (dismissCallback != null) {
                        dismissCallback.onDismiss();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            s.start();
        } else {
            // Without animation the panel is removed and the callback invoked immediately, in the
            // same order as after the animation.
            removeFromParent();
            if (dismissCallback != null) {
                dismissCallback.onDismiss();
            }
        }
    }

    private void removeFromParent() {
        ViewGroup viewGroup = (ViewGroup) getParent();
        // Does nothing when the view has already been detached.
        if (viewGroup != null) {
            viewGroup.removeView(CameraRatioLayout.this);
        }
    }

}
