/*
 * Draws white masking bars over a camera area: top and bottom bars whose heights depend on a mode
 * number and the view size, plus left and right side bars that open in mode 2 when the target
 * rectangle is shown. updateLayout sets the bar heights at once. switchMode animates from the
 * current heights to new targets through RectAnimUpdater, which writes the shared height and side
 * fields and calls applyRects on each frame to move the rect edges and redraw. onLayout reruns
 * updateLayout whenever the view size changes, and both paths report the bottom target height to
 * CaptureSettings.
 */
package com.lemon.faceu.core.camera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.core.camera.CameraFilterBase;
import com.lm.components.utils.CameraModeUtils;
import com.lm.components.utils.NotchUtil;

/**
 * 相机背景遮罩
 * 模式 0: 不绘制上下条形
 * 模式 1: 上下两条条形
 * 模式 2: 上下两条条形, 可附加左右两条条形
 */
public class CameraBgView extends View {

    int viewWidth = 0;
    int viewHeight = 0;
    RectF topRect;
    RectF bottomRect;
    RectF leftRect;
    RectF rightRect;
    Paint paint;
    int mode;
    /**
     * Field initializers run after the View constructor has finished, so getContext() already
     * returns the context here.
     */
    private int statusBarHeight = NotchUtil.getNotchHeight(getContext());
    private boolean hasNotch = CameraModeUtils.hasNotch();

    AnimEndListener animListener;

    private boolean showTargetRect;
    int targetRectTopHeight;
    int targetRectBottomHeight;

    int topRectHeight;
    int bottomRectHeight;
    int leftOffset;
    int rightOffset;
    float leftRectWidth;
    float rightRectStart;
    ValueAnimator animator;
    RectAnimUpdater animUpdater;
    /**
     * Waits 50 ms on the main looper after an animation ends before notifying. animListener is
     * read when the delayed task runs, so a listener set or cleared in between is the one that
     * counts.
     */
    AnimatorListenerAdapter animEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != animListener) {
                        animListener.onAnimationFinished();
                    }
                }
            }, 50);
        }
    };

    NegativeBarListener negativeBarListener;

    public CameraBgView(Context context) {
        super(context);
        init();
    }

    public CameraBgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setCameraBgAnimLsn(AnimEndListener listener) {
        animListener = listener;
    }

    public void setOnNegativeBarListener(NegativeBarListener listener) {
        negativeBarListener = listener;
    }

    /**
     * Every constructor calls this to create the four rects and the paint; onDraw returns early if
     * they are absent.
     */
    void init() {
        topRect = new RectF();
        bottomRect = new RectF();
        leftRect = new RectF();
        rightRect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (topRect == null || bottomRect == null || paint == null)
            return;

        // A zero-height bar is skipped. The side rects are always drawn, but with zero width
        // (leftRectWidth 0, rightRectStart at the screen width) they cover nothing.
        if (topRectHeight != 0) {
            canvas.drawRect(topRect, paint);
        }

        if (bottomRectHeight != 0) {
            canvas.drawRect(bottomRect, paint);
        }

        canvas.drawRect(leftRect, paint);
        canvas.drawRect(rightRect, paint);
    }

    /**
     * Applies a mode without animation. Mode 0 clears both bars, mode 1 leaves a 4:3 area below
     * the top bar, and mode 2 leaves a square area that side bars can narrow. Any other mode keeps
     * the previous bar heights but reports a bottom target of 0.
     */
    public void updateLayout(int modeType, boolean show) {
        mode = modeType;
        showTargetRect = show;

        // The sides start collapsed here; only mode 2 with show widens them below.
        leftRectWidth = 0;
        rightRectStart = ViewUtils.getScreenWidth();

        switch (mode) {
            case 0: {
                topRectHeight = 0;
                bottomRectHeight = 0;
                targetRectBottomHeight = bottomRectHeight;
                break;
            }

            case 1: {
                // Example: a status height of 60 and a toolbar of 120 give a top bar of 180. With
                // neither a notch nor a status height, the top bar is 0.
                if (statusBarHeight > 0 || hasNotch) {
                    topRectHeight = statusBarHeight + CameraFilterBase.topToolBarHeight;
                }else {
                    topRectHeight = 0;
                }
                // The integer division runs first, so a width of 1080 gives 1080 / 3 * 4 = 1440.
                // With viewHeight 2160 and a top bar of 180, the bottom bar is 2160 - 1440 - 180 =
                // 540. The result goes negative if the view is shorter than the 4:3 area plus the
                // top bar.
                bottomRectHeight = viewHeight - ViewUtils.getScreenWidth() / 3 * 4 - topRectHeight;
                targetRectBottomHeight = bottomRectHeight;
                break;
            }

            case 2: {
                int notchHeight = 0;
                if (hasNotch) {
                    // Half the difference between a 4:3 height and the width. For a width of 1080
                    // this is (1440 - 1080) / 2 = 180, which is added to the top bar on notched
                    // devices.
                    notchHeight = (int) ((ViewUtils.getScreenWidth() * (4 / 3d) - ViewUtils.getScreenWidth()) / 2);
                }

                topRectHeight = statusBarHeight + CameraFilterBase.topToolBarHeight + notchHeight;
                // The area left over is a square of the screen width. For example, viewHeight
                // 2160, width 1080 and a top bar of 360 give a bottom bar of 720.
                bottomRectHeight = viewHeight - ViewUtils.getScreenWidth() - topRectHeight;
                targetRectBottomHeight = bottomRectHeight;

                if (showTargetRect) {
                    leftOffset = CameraFilterBase.squareInset;
                    rightOffset = CameraFilterBase.squareInset;
                    leftRectWidth = leftOffset;
                    // The right side bar starts squareInset from the right screen edge, mirroring
                    // the left width.
                    rightRectStart = ViewUtils.getScreenWidth() - rightOffset;
                    // Top and bottom bars, and the bottom target, grow by the inset.
                    topRectHeight += CameraFilterBase.squareInset;
                    bottomRectHeight += CameraFilterBase.squareInset;
                    targetRectBottomHeight = bottomRectHeight;
                } else {
                    leftOffset = 0;
                    rightOffset = 0;
                }

                break;

            }

            default:
                targetRectBottomHeight = 0;
                break;
        }

        // Only the fixed edges are set here; applyRects sets the edges that move during animation.
        topRect.left = 0;
        topRect.top = 0;
        topRect.right = viewWidth;
        bottomRect.right = viewWidth;
        bottomRect.bottom = viewHeight;
        bottomRect.left = 0;

        // targetRectTopHeight is taken from the final topRectHeight, so in mode 2 with show it
        // includes the inset.
        CaptureSettings.setCameraSize(targetRectBottomHeight);
        targetRectTopHeight = topRectHeight;

        // 侧边栏
        leftRect.top = 0;
        // The side bars span the full screen height from CameraModeUtils, not viewHeight.
        leftRect.bottom = CameraModeUtils.getScreenHeight();
        leftRect.left = 0;

        rightRect.top = 0;
        rightRect.bottom = CameraModeUtils.getScreenHeight();
        rightRect.right = ViewUtils.getScreenWidth();

        applyRects();
    }

    /**
     * Moves each rect's inner edge from the current height and side fields, then requests a
     * redraw. updateLayout calls it once, and RectAnimUpdater calls it on every frame.
     */
    public void applyRects() {
        topRect.bottom = topRectHeight;
        bottomRect.top = viewHeight - bottomRectHeight;
        leftRect.right = leftRectWidth;
        rightRect.left = rightRectStart;

        invalidate();
    }

    /**
     * Animates to a new mode over 200 ms. It returns early only when modeType equals the current
     * mode and show equals previousShow. A mode change with an unchanged show value still animates
     * the top and bottom bars, but not the sides.
     */
    public void switchMode(final int modeType, boolean show, boolean previousShow) {

        if (mode == modeType && show == previousShow) {
            return;
        }
        mode = modeType;
        showTargetRect = show;

        int newTargetRectTopHeight;
        int newTargetRectBottomHeight;
        // Side start values for RectAnimUpdater. Showing starts collapsed (0 and screen width) and
        // grows inward by squareInset; hiding starts at the inset and collapses. With no show
        // change, anim stays false and the sides stay collapsed unless mode 2 shows them.
        int newLeftOffset = CameraFilterBase.squareInset;
        int newRightOffset = ViewUtils.getScreenWidth() - CameraFilterBase.squareInset;

        boolean anim = false;

        if (show && !previousShow) {
            newLeftOffset = 0;
            newRightOffset = ViewUtils.getScreenWidth();
            anim = true;
        } else if (previousShow && !show) {
            newLeftOffset = CameraFilterBase.squareInset;
            newRightOffset = ViewUtils.getScreenWidth() - CameraFilterBase.squareInset;
            anim = true;
        }

        // The targets use the same formulas as updateLayout. They go into separate variables so
        // the current heights can serve as the animation's start values.
        switch (modeType) {
            case 0: {
                newTargetRectTopHeight = 0;
                newTargetRectBottomHeight = 0;
                break;
            }
            case 1: {
                if (statusBarHeight > 0 || hasNotch) {
                    newTargetRectTopHeight = statusBarHeight + CameraFilterBase.topToolBarHeight;
                } else {
                    newTargetRectTopHeight = 0;
                }
                newTargetRectBottomHeight = viewHeight - ViewUtils.getScreenWidth() / 3 * 4 - newTargetRectTopHeight;
                break;
            }
            case 2: {
                int notchHeight = 0;
                if (hasNotch) {
                    notchHeight = (int) ((ViewUtils.getScreenWidth() * (4 / 3d) - ViewUtils.getScreenWidth()) / 2);
                }
                newTargetRectTopHeight = statusBarHeight + CameraFilterBase.topToolBarHeight + notchHeight;
                newTargetRectBottomHeight = viewHeight - ViewUtils.getScreenWidth() - newTargetRectTopHeight;

                if (show) {
                    newTargetRectBottomHeight += CameraFilterBase.squareInset;
                    // The top target also gains the inset, as in updateLayout.
                    newTargetRectTopHeight += CameraFilterBase.squareInset;
                    leftOffset = CameraFilterBase.squareInset;
                    rightOffset = CameraFilterBase.squareInset;
                } else {
                    leftOffset = 0;
                    rightOffset = 0;
                }

                break;
            }
            default:
                newTargetRectTopHeight = 0;
                newTargetRectBottomHeight = 0;

                break;
        }

        // CaptureSettings receives the new bottom target before the animation starts, not when it
        // ends.
        CaptureSettings.setCameraSize(newTargetRectBottomHeight);
        // Each delta is current minus target. RectAnimUpdater subtracts delta × factor, so every
        // height equals its target at factor 1. Example: a top bar going from 180 to 300 has delta
        // -120 and is 240 halfway.
        int topDelta = topRectHeight - newTargetRectTopHeight;
        int bottomDelta = bottomRectHeight - newTargetRectBottomHeight;
        int startTopHeight = topRectHeight;
        int startBottomHeight = bottomRectHeight;
        targetRectBottomHeight = newTargetRectBottomHeight;
        CaptureSettings.setCameraSize(targetRectBottomHeight);
        targetRectTopHeight = newTargetRectTopHeight;


        // The listeners are removed before cancel because cancel runs onAnimationEnd for a running
        // animator. Without this, the interrupted animation would post a call to animListener.
        if (null != animator && null != animUpdater) {
            animator.removeUpdateListener(animUpdater);
            animator.removeAllListeners();
            animator.cancel();
        }
        // With a single value, the animator's value runs from 0 to 1, and RectAnimUpdater uses it
        // as the factor.
        animator = ValueAnimator.ofFloat(1f);
        animator.setDuration(200);

        // Both side deltas are squareInset; whether they widen or collapse the sides depends on
        // whether leftStart is 0.
        animUpdater = new RectAnimUpdater(startTopHeight, startBottomHeight, topDelta, bottomDelta,
                newLeftOffset, newRightOffset,
                CameraFilterBase.squareInset, CameraFilterBase.squareInset,
                anim);

        animator.addUpdateListener(animUpdater);
        animator.addListener(animEndListener);
        animator.start();

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);



        // Acts only on a positive size that differs from the stored one. r and b are used directly
        // as width and height.
        if (r > 0 && b > 0 && (viewWidth != r || viewHeight != b)) {

            // 可用以处理ui高度改变
            int deltaH = viewHeight - b;

            viewWidth = r;
            viewHeight = b;
            // Reapplies the stored mode and show state without animation, so the bars follow the
            // new size.
            updateLayout(mode, showTargetRect);

            if (null != negativeBarListener) {
                negativeBarListener.onBottomHeightChanged(deltaH);
            }
        }
    }

    public int getBottomRectHeight() {
        return bottomRectHeight;
    }

    public interface AnimEndListener {
        void onAnimationFinished();
    }

    public interface NegativeBarListener {
        void onBottomHeightChanged(int h);
    }

    /**
     * Per-frame updater holding the start values and deltas that switchMode captures. It writes
     * the outer view's height and side fields directly.
     */
    class RectAnimUpdater implements 	ValueAnimator.AnimatorUpdateListener {
        int startTopHeight;
        int startBottomHeight;
        int topHeightDelta;
        int bottomHeightDelta;
        int leftStart;
        int rightStart;
        int leftDelta;
        int rightDelta;
        boolean withSideAnim;

        RectAnimUpdater(int startTopHeight, int startBottomHeight, int topHeightDelta, int bottomHeightDelta, int leftStart, int rightStart, int leftDelta, int rightDelta, boolean withSideAnim) {
            this.startTopHeight = startTopHeight;
            this.startBottomHeight = startBottomHeight;
            this.topHeightDelta = topHeightDelta;
            this.bottomHeightDelta = bottomHeightDelta;
            this.leftStart = leftStart;
            this.rightStart = rightStart;
            this.leftDelta = leftDelta;
            this.rightDelta = rightDelta;
            this.withSideAnim = withSideAnim;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float factor = (float) animation.getAnimatedValue();
            // The int cast truncates toward zero, so a height can be one pixel off mid-animation.
            // At factor 1 it lands exactly on the target.
            topRectHeight = startTopHeight - (int) (topHeightDelta * factor);
            bottomRectHeight = startBottomHeight - (int) (bottomHeightDelta * factor);
            if (withSideAnim) {
                // A leftStart of 0 marks the showing case: the left width grows from 0 to
                // squareInset and the right edge moves inward from the screen width. Example with
                // an inset of 40, a width of 1080 and factor 0.5: left 20, right 1060. Otherwise
                // both sides collapse back.
                if (leftStart == 0) {
                    leftRectWidth = leftStart + (leftDelta * factor);
                    rightRectStart = rightStart - (factor * rightDelta);
                } else {
                    leftRectWidth = leftStart - (leftDelta * factor);
                    rightRectStart = rightStart + (factor * rightDelta);
                }
            } else if (mode == 2 && showTargetRect) {
                // Without a show change in mode 2 with sides shown, the sides are held at the inset.
                leftRectWidth = CameraFilterBase.squareInset;
                rightRectStart = ViewUtils.getScreenWidth() - CameraFilterBase.squareInset;
            } else {
                // Otherwise, the sides are held collapsed for the whole animation.
                leftRectWidth = 0;
                rightRectStart = ViewUtils.getScreenWidth();

            }

            applyRects();
        }
    }

    /**
     * 上方遮罩高度
     */
    public int getTargetRectTopHeight() {
        return targetRectTopHeight;
    }

    /**
     * 下方遮罩高度
     */
    public int getTargetRectBottomHeight() {
        return targetRectBottomHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * 获取目标区域大小
     *
     * @return size
     */
    public int getContentViewHeight() {
        // The height left between the top and bottom targets; in the mode 1 example, 2160 - 180 -
        // 540 = 1440.
        return viewHeight - targetRectTopHeight - targetRectBottomHeight;
    }
}
