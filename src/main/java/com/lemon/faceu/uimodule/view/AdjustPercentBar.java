/*
 * Draws a horizontal level slider with a grey track, a filled progress segment, a round thumb, an
 * optional target dot and a label in a bubble, and turns touches into level changes.
 * setRangeWithText sets min, max and target. Once onSizeChanged has sized the view,
 * updateLayoutMetrics converts levels to pixels, and onDraw and the touch code both use that
 * result through pixelsPerLevel and sidePadding. Touch positions pass through clampLevel to
 * absolute levels, which are stored in percent and reported through a wrapping listener that also
 * starts the hint fade-in. Label visibility is a timed state kept in shared alpha and fade fields,
 * written by showTextNow, HideTextTask, showHintAnimated and startTextFadeIn and read by onDraw.
 */
package com.lemon.faceu.uimodule.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.uimodule.R;
import com.lemon.faceu.uimodule.anim.Interpolators;
import com.lm.components.utils.DimenUtils;

public class AdjustPercentBar extends View {

    int lineWidthDefault = DimenUtils.dpToPx(1.5f);
    int sliderRadiusDefault = DimenUtils.dpToPx(9f);
    int dotRadius = DimenUtils.dpToPx(2f);
    int viewWidth, viewHeight;
    Paint progressPaint, trackPaint, thumbPaint, thumbDotPaint, textPaint, centerTextPaint;
    /**
     * 有效范围内预览百分比
     */
    int percent, lastPercent, centerX;
    int barY;
    /**
     * 两侧留空距离
     */
    int sidePadding = DimenUtils.dpToPx(68f);
    /**
     * Widens the horizontal band that accepts a touch-down by this much beyond the side padding on
     * each side.
     */
    int touchSlop = DimenUtils.dpToPx(10f);
    float touchDownX;
    /**
     * Pixels per level on the track, set by updateLayoutMetrics; the draw and touch math both
     * divide or multiply by it.
     */
    float pixelsPerLevel;
    int stepDefault = 1;
    private int minLevel;
    private int maxLevel;
    /**
     * 数值范围
     */
    private int range;
    int transparentColor, blackColor, whiteColor, greyBlackColor, greyWhiteColor, shadowColor;
    private int targetLevel;
    boolean touchEnabled = true;
    /**
     * Stays false until the first size is known, so onDraw draws nothing before pixelsPerLevel and
     * barY exist.
     */
    boolean layoutReady = false;
    Rect textBounds = new Rect();
    private int step;
    boolean fillFromStart = true;
    boolean textInCenter = false;
    private String levelTitle = null;
    private int textColor = 0;
    private float textSize = 0;
    private float sliderRadius = 0;
    private float lineWidth = 0;
    // 背景
    static Drawable bubbleBgLight;
    static Drawable bubbleBgDark;
    String mText;
    boolean touchedOnThumb;
    boolean darkMode;
    boolean textShowing;
    private String pendingHint;
    /**
     * Integer.MIN_VALUE means no pending level; any other value is shown as the label number
     * instead of percent while a hint animation runs.
     */
    private int pendingPercent = Integer.MIN_VALUE;
    private Handler mHandler;
    private Runnable hideTextTask = new HideTextTask();
    ValueAnimator textHideAnimator;
    private AnimatorSet textAnimatorSet;
    Context mContext;
    private int textAlpha = 0;
    /**
     * 0 shows the plain number; values between 0 and 1 fade the pending hint and widen its bubble;
     * 1 shows the hint with the full-width bubble.
     */
    private float textFadeProgress = 0;
    /**
     * Posted with a delay by the wrapped listener so the hint fades in only after the thumb has
     * rested on the target level.
     */
    private Runnable fadeInRunnable = new Runnable() {
        @Override
        public void run() {
            startTextFadeIn();
        }
    };
    private ValueAnimator textFadeInAnimator;
    private boolean isTwoWayMode;

    /**
     * Posted by scheduleTextHide; fades the label out over 300 ms, and does nothing if the label
     * is already hidden.
     */
    private class HideTextTask implements Runnable {

        @Override
        public void run() {
            if (!textShowing) {
                return;
            }
            if (textHideAnimator != null) {
                textHideAnimator.removeAllListeners();
                textHideAnimator.cancel();
            }
            // Removes the label shadow first so it does not stay visible while the text alpha
            // falls.
            centerTextPaint.setShadowLayer(0, 0, 0, shadowColor);

            // With one value the animator runs from 0 up to 1, so alpha = (1 - value) * 255 goes
            // from 255 down to 0; a value of 0.5 gives 127.
            textHideAnimator = ValueAnimator.ofFloat(1);
            textHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float anim = (Float) animator.getAnimatedValue();
                    int alpha = (int) ((1 - anim) * 255);
                    setTextAlpha(alpha);
                    invalidate();
                }
            });
            textHideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                }
            });
            textHideAnimator.setDuration(300);
            textHideAnimator.start();
            // Set at once rather than at animation end, so a showTextNow during the fade can bring
            // the text back right away.
            textShowing = false;
        }
    }

    public AdjustPercentBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustPercentBar(Context context) {
        this(context, null);
    }

    public AdjustPercentBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Bound to the main looper so the delayed fade-in runnable runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdjustPercentBar);
        levelTitle = typedArray.getString(R.styleable.AdjustPercentBar_text);
        // Defaults to an empty title, which onDraw treats as no prefix.
        levelTitle = levelTitle == null ? "" : levelTitle;
        textColor = typedArray.getColor(R.styleable.AdjustPercentBar_textColor, Color.BLACK);
        textSize = typedArray.getDimension(R.styleable.AdjustPercentBar_textSize, DimenUtils.dpToPx(14));
        sliderRadius = typedArray.getDimension(R.styleable.AdjustPercentBar_sliderRadius, sliderRadiusDefault);
        lineWidth = typedArray.getDimension(R.styleable.AdjustPercentBar_lineWidth, lineWidthDefault);
        step = typedArray.getInt(R.styleable.AdjustPercentBar_step, stepDefault);
        typedArray.recycle();

        // Shadows set with setShadowLayer on lines and circles need the software renderer.
        setLayerType(LAYER_TYPE_SOFTWARE, null); //SHADOW PATCH

        whiteColor = ContextCompat.getColor(mContext, R.color.white);
        greyWhiteColor = ContextCompat.getColor(mContext, R.color.white_fifty_percent);
        blackColor = ContextCompat.getColor(mContext, R.color.black);
        greyBlackColor = ContextCompat.getColor(mContext, R.color.black_fifty_percent);
        // An ARGB value with alpha 0x40 and all color bits zero, a translucent black.
        shadowColor = 0x40 << 24;
        transparentColor = ContextCompat.getColor(mContext, R.color.transparent);
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStrokeWidth(lineWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);

        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setStrokeWidth(lineWidth);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setAntiAlias(true);

        thumbDotPaint = new Paint();
        thumbDotPaint.setStyle(Paint.Style.FILL);
        thumbDotPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        centerTextPaint = new Paint();
        centerTextPaint.setTextSize(textSize);
        centerTextPaint.setAntiAlias(true);
        setUpUiColor(false);
    }

    /**
     * true gives black progress and thumb on a grey-black track with no shadows; false gives white
     * parts with soft shadows. Can be called at any time.
     */
    public void setUpUiColor(boolean isBlack) {

        progressPaint.setColor(isBlack ? blackColor : whiteColor);
        progressPaint.setShadowLayer(DimenUtils.dpToPx(isBlack ? 0 : 1), 0, 0, isBlack ? transparentColor : shadowColor);

        trackPaint.setColor(isBlack ? greyBlackColor : greyWhiteColor);
        trackPaint.setShadowLayer(DimenUtils.dpToPx(isBlack ? 0 : 1), 0, 0, isBlack ? transparentColor : shadowColor);

        thumbPaint.setColor(isBlack ? blackColor : whiteColor);
        thumbPaint.setShadowLayer(DimenUtils.dpToPx(isBlack ? 0 : 3), 0, 0, isBlack ? transparentColor : shadowColor);

        thumbDotPaint.setColor(isBlack ? blackColor : whiteColor);
        textPaint.setColor(isBlack ? whiteColor : blackColor);

        centerTextPaint.setColor(isBlack ? blackColor : whiteColor);

        // setColor also resets each paint's alpha, so the current label alpha is applied again to
        // keep a running fade intact.
        setTextAlpha(textAlpha);
        darkMode = isBlack;
        // Each bubble drawable is loaded the first time its mode is used and then kept for all
        // bars.
        if (darkMode && bubbleBgDark == null) {
            bubbleBgDark = getResources().getDrawable(R.drawable.panel_bg_airbubbles_b_n);
        }
        if (!darkMode && bubbleBgLight == null) {
            bubbleBgLight = getResources().getDrawable(R.drawable.panel_bg_airbubbles_w_n);
        }

        invalidate();
    }

    public void setTextInCenter(boolean textInCenter) {
        this.textInCenter = textInCenter;
    }

    public void setRange(int max, int min, int target, boolean fillFromStart) {
        setRangeWithText(max, min, target, null, fillFromStart);
    }

    /**
     * A target outside min..max falls back to maxLevel, e.g. max 100, min 0, target 150 gives 100.
     * The hint is shown only once the thumb reaches the target, and any running fade-in is reset
     * so the number shows again.
     */
    public void setRangeWithText(int max, int min, int target, String hint, boolean fillFromStart) {
        maxLevel = max;
        minLevel = min;
        if (target > maxLevel || target < minLevel) {
            targetLevel = maxLevel;
        } else {
            targetLevel = target;
        }

        range = maxLevel - minLevel;
        this.fillFromStart = fillFromStart;
        //当View还没有Layout时，不做任何操作
        if (viewWidth > 0 && viewHeight > 0) {
            updateLayoutMetrics();
        }
        invalidate();

        pendingHint = hint;
        if (textFadeInAnimator != null) {
            textFadeInAnimator.cancel();
            textFadeInAnimator = null;
        }
        textFadeProgress = 0;
    }

    /**
     * Example: a width of 1080 px with 204 px side padding and a range of 100 gives (1080 - 408) /
     * 100 = 6.72 px per level. barY is a fixed distance from the top, not derived from the height.
     */
    void updateLayoutMetrics() {
        centerX = viewWidth / 2;
        barY = DimenUtils.dpToPx(63f);
        pixelsPerLevel = (float) (viewWidth - sidePadding * 2) / range;
        layoutReady = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!layoutReady) {
            return;
        }

        // Converts absolute levels to x by removing minLevel first, so minLevel sits at the left
        // padding edge.
        float endX = sidePadding + (percent - minLevel) * pixelsPerLevel;
        float targetX = sidePadding + (targetLevel - minLevel) * pixelsPerLevel;

        canvas.drawLine(sidePadding, barY, viewWidth - sidePadding, barY, trackPaint);
        // 截取的情况下，直接绘制进度条到 热点位 不用从0开始绘制
        if (fillFromStart) {
            canvas.drawLine(sidePadding, barY, endX, barY, progressPaint);
        } else {
            // Fills only between the thumb and the target, on whichever side the thumb is.
            canvas.drawLine(endX, barY, targetX, barY, progressPaint);
        }

        canvas.drawCircle(endX, barY, sliderRadius, thumbPaint);

        if (targetLevel >= minLevel && targetLevel <= maxLevel) { // draw the color end dot only when within valid level range
            if (shouldShowEndDot()) {
                canvas.drawCircle(targetX, barY, dotRadius, thumbDotPaint);
            }
        }
        // During a hint animation the label shows the pending level while the thumb sweeps toward
        // it.
        int level = pendingPercent == Integer.MIN_VALUE ? percent : pendingPercent;
        // Once the fade has started, the label switches from the number to the hint, or to nothing
        // if no hint is set, which ends drawing after the shapes.
        if (textFadeProgress == 0) {
            mText = String.valueOf(level);
        } else if (pendingHint == null) {
            mText = "";
        } else {
            mText = pendingHint;
        }
        if (!TextUtils.isEmpty(levelTitle) && !TextUtils.isEmpty(mText)) {
            mText = levelTitle + " " + mText;
        }

        if (TextUtils.isEmpty(mText)) {
            return;
        }

        Paint p = textInCenter ? centerTextPaint : textPaint;
        // Measured with textPaint even for centered text; both paints share the same text size, so
        // the bounds match.
        textPaint.getTextBounds(mText, 0, mText.length(), textBounds);
        int textWidth = textBounds.width();
        // Offset of the text baseline above the bar, smaller when the label is centered.
        int fontHeight = DimenUtils.dpToPx(textInCenter ? 26.5f : 34.5f);
        int anchorX = textInCenter ? centerX : (int) endX;
        // Centers the text on the thumb or view center, nudged 1 dp left.
        int x = anchorX - textWidth / 2 - DimenUtils.dpToPx(1);
        int y = barY - fontHeight;
        Drawable bg = darkMode ? bubbleBgDark : bubbleBgLight;
        if (!textInCenter && bg != null) {
            int bgWidth = bg.getIntrinsicWidth();
            int bgHeight = bg.getIntrinsicHeight();
            int w = textWidth;
            // The bubble is never narrower than its own drawable.
            if (w < bgWidth) {
                w = bgWidth;
            }
            int realWidth = w;
            int bgAlpha;

            if (textFadeProgress == 1) {
                bgAlpha = textAlpha;
                realWidth += bgWidth;
            } else if (textFadeProgress > 0) {
                // Grows from bgWidth to w + bgWidth as the fade runs; with bgWidth 60, w 100 and
                // progress 0.5 this is 60 + 20 + 30 = 110 px, and at progress 1 it reaches 160.
                realWidth = (int) ((int) (bgWidth + (w - bgWidth) * textFadeProgress) + bgWidth * textFadeProgress);
                // The bubble stays fully opaque while only the text fades in.
                bgAlpha = 255;
            } else {
                bgAlpha = textAlpha;
            }
            float bgx = (anchorX - (realWidth) / 2f);
            float bgy = barY - DimenUtils.dpToPx(57);
            bg.setAlpha(bgAlpha);
            bg.setBounds(0, 0, (int) (realWidth), bgHeight);
            canvas.save();
            canvas.translate(bgx, bgy);
            bg.draw(canvas);
            canvas.restore();
        }

        // Only during the fade is the paint alpha set from the progress, then restored so
        // textAlpha is unchanged afterward.
        if (textFadeProgress > 0 && textFadeProgress < 1) {
            int oldAlpha = p.getAlpha();
            p.setAlpha((int) (textFadeProgress * 255));
            canvas.drawText(mText, x, y, p);
            p.setAlpha(oldAlpha);
        } else {
            canvas.drawText(mText, x, y, p);
        }
    }

    /**
     * Hides the dot, and turns off target snapping, when minLevel is 0 and the target is 0 or 100.
     */
    boolean shouldShowEndDot() {
        return !(minLevel == 0 && (targetLevel == 0 || targetLevel == 100));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes and ignores touches while animateTo is running.
        if (!touchEnabled) {
            return true;
        }

        // Rejects touch-downs outside the padded band, measured against the screen width rather
        // than the view width.
        if (event.getAction() == MotionEvent.ACTION_DOWN && (event.getX() < sidePadding - touchSlop || event.getX() > ViewUtils.getScreenWidth() - (sidePadding - touchSlop))) {
            return false;
        }
        // Rejects touch-downs farther from the bar vertically than the space between the bar and
        // the view bottom.
        if (event.getAction() == MotionEvent.ACTION_DOWN && Math.abs(event.getY() - barY) > viewHeight - barY) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                showTextNow();
                lastPercent = percent;
                // Despite the name, this is true when the touch lands away from the thumb, and a
                // short tap there jumps the thumb on release.
                touchedOnThumb = !isTouchOnThumb(event.getX(), event.getY());
                touchDownX = event.getX();

                // The x offset from the left padding divided by pixelsPerLevel gives a level
                // offset, which clampLevel turns into an absolute level.
                int newPercent = clampLevel((int) ((touchDownX - sidePadding) / pixelsPerLevel));
                if (percent != newPercent) {
                    percent = newPercent;
                    lastPercent = newPercent;

                    if (levelChangeListener != null) {
                        levelChangeListener.onLevelChanged(percent);
                    }
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                showTextNow();
                float newX = event.getX();
                // Adds the drag distance in levels to the offset at touch-down; while no listener
                // is set, percent is not changed here.
                int newPercent = clampLevel(lastPercent - minLevel + (int) ((newX - touchDownX) / pixelsPerLevel));
                if (levelChangeListener != null && percent != newPercent) {
                    percent = newPercent;
                    levelChangeListener.onLevelChanged(percent);
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                scheduleTextHide();
                if (levelChangeListener != null) {
                    levelChangeListener.onLevelCommitted(percent);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                float udX = event.getX();
                // A release within 3 dp of the touch-down that started away from the thumb counts
                // as a tap on the track.
                if (touchedOnThumb && Math.abs(udX - touchDownX) <= DimenUtils.dpToPx(3)) {
                    int endValue = clampLevel((int) ((udX - sidePadding) / pixelsPerLevel));
                    if (levelChangeListener != null) {
                        percent = endValue;
                        levelChangeListener.onLevelChanged(endValue);
                        levelChangeListener.onLevelCommitted(endValue);
                    }
                    animateTo(percent, endValue);
                } else {
                    if (levelChangeListener != null) {
                        levelChangeListener.onLevelCommitted(percent);
                    }
                }
                scheduleTextHide();
            }
        }
        // Runs after every handled event, including each move, not only at the end of a gesture.
        if (levelChangeListener != null) {
            levelChangeListener.onTouchFinished();
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the measured size and recomputes metrics only when it differs from the stored size.
        if (viewHeight != this.getMeasuredHeight() || viewWidth != this.getMeasuredWidth()) {
            viewWidth = this.getMeasuredWidth();
            viewHeight = this.getMeasuredHeight();
            updateLayoutMetrics();
        }
    }

    /**
     * Blocks touch for the 50 ms animation so a new gesture cannot fight the tween; percent is
     * interpolated and truncated each frame.
     */
    void animateTo(final int from, final int to) {
        touchEnabled = false;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setTarget(this);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float val = (float) a.getAnimatedValue();
                percent = (int) (from + (to - from) * val);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                touchEnabled = true;
                super.onAnimationEnd(animation);
            }
        });
        animator.setDuration(50);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /**
     * Stores the value as given, with no clamping, snapping or listener call.
     */
    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }

    public int getPercent() {
        return percent;
    }

    /**
     * Takes an offset from minLevel and returns an absolute level. With step 5, 13 snaps to 15 and
     * 12 to 10; offsets above range give maxLevel and offsets of 0 or less give minLevel; with min
     * -50 an offset of 30 gives -20. A result within 2 of the target then snaps onto it.
     */
    int clampLevel(int level) {
        if (step > 1) {
            level = snapToStep(level);
        }
        level = level > range ? maxLevel : level <= 0 ? minLevel : level + minLevel;

        // Snap onto the target level when close to it
        if (shouldShowEndDot()) {
            if (level >= (targetLevel - 2) && level <= (targetLevel + 2)) {
                level = targetLevel;
            }
        }

        return level;
    }

    /**
     * The hit area is a square 2.5 default slider radii wide on each side of the thumb center.
     */
    boolean isTouchOnThumb(float x, float y) {
        int p = percent - minLevel;
        return (Math.abs(x - (sidePadding + (p * pixelsPerLevel))) <= sliderRadiusDefault * 2.5
                && Math.abs(y - (barY)) <= sliderRadiusDefault * 2.5);
    }

    /**
     * Rounds to the nearest multiple of step, with halves going up; step 4: 6 gives 8 and 5 gives
     * 4.
     */
    int snapToStep(int level) {
        if (level % step >= step / 2f) {
            level = (level / step + 1) * step;
        } else {
            level = (level / step) * step;
        }
        return level;
    }

    /**
     * onLevelChanged reports each change while dragging or tapping, onLevelCommitted the value at
     * release or cancel, and onTouchFinished follows every handled touch event.
     */
    public interface OnLevelChangeListener {
        void onLevelChanged(int level);

        void onLevelCommitted(int level);

        void onTouchFinished();
    }

    private OnLevelChangeListener levelChangeListener;

    /**
     * Wraps the given listener so each level change first updates the hint fade-in: reaching the
     * target with a hint pending schedules the fade-in after 100 ms, and any other level cancels
     * it and shows the number.
     */
    public void setOnLevelChangeListener(final OnLevelChangeListener levelChangeListener) {
        this.levelChangeListener = new OnLevelChangeListener() {
            @Override
            public void onLevelChanged(int level) {
                mHandler.removeCallbacks(fadeInRunnable);
                if (pendingHint != null && level == targetLevel) {
                    mHandler.postDelayed(fadeInRunnable, 100);
                } else {
                    if (textFadeInAnimator != null) {
                        textFadeInAnimator.cancel();
                        textFadeInAnimator = null;
                    }
                    textFadeProgress = 0;
                }
                levelChangeListener.onLevelChanged(level);
            }

            @Override
            public void onLevelCommitted(int level) {
                levelChangeListener.onLevelCommitted(level);
            }

            @Override
            public void onTouchFinished() {
                levelChangeListener.onTouchFinished();
            }
        };
    }

    @Override
    public void buildDrawingCache(boolean autoScale) {
        // Before Android M, skips the cache when a 4-bytes-per-pixel bitmap of the view would
        // reach 800 << 20 bytes, that is 800 MiB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || ((long) getWidth() * getHeight() * 4) < 800 << 20)
            super.buildDrawingCache(autoScale);
    }

    @Override
    public void buildDrawingCache() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || ((long) getWidth() * getHeight() * 4) < 800 << 20)
            super.buildDrawingCache();
    }

    /**
     * Does not redraw; the new title appears on the next draw.
     */
    public void setLevelAdjustBarTitle(String title) {
        this.levelTitle = title;
    }

    /**
     * Always cancels a pending hide. Does nothing more if the label is already visible or onDraw
     * has not yet produced any text.
     */
    void showTextNow() {
        removeCallbacks(hideTextTask);

        if (textShowing || TextUtils.isEmpty(mText)) {
            return;
        }

        if (textHideAnimator != null) {
            textHideAnimator.removeAllListeners();
            textHideAnimator.cancel();
        }

        // A 3 dp label shadow in light mode only.
        centerTextPaint.setShadowLayer(DimenUtils.dpToPx(darkMode ? 0 : 3), 0, 0, shadowColor);

        setTextAlpha(255);

        textShowing = true;
        invalidate();
    }

    void scheduleTextHide() {
        removeCallbacks(hideTextTask);
        // The label stays for 1.8 s after the last call before HideTextTask fades it.
        postDelayed(hideTextTask, 1800);
    }

    public void showHint(int percent, String hintText) {
        showHintAnimated(percent, hintText, true, null);
    }


    /**
     * Plays two animations in sequence: 100 ms fading the thumb and label out, then 320 ms fading
     * them in while the thumb sweeps up to the given level. With animateAlpha false both stay
     * opaque and only the sweep runs. The hint becomes the label title, and onEnd runs after the
     * sequence ends or is cancelled.
     */
    public void showHintAnimated(final int percent, final String hint, final boolean animateAlpha, final Runnable onEnd) {
        removeCallbacks(hideTextTask);

        if (textAnimatorSet != null) {
            textAnimatorSet.cancel();
        }

        // The thumb shadow is removed while its alpha changes and restored by finishAnimation.
        if (!darkMode) {
            thumbPaint.setShadowLayer(DimenUtils.dpToPx(0), 0, 0, transparentColor);
        }
        setAlpha(1f);

        int range1, offset1;
        // The sweep covers at most the last 20 levels: 70 sweeps from 50 to 70, while 12 sweeps
        // from 0 to 12.
        if (percent >= 20) {
            range1 = 20;
            offset1 = percent - 20;
        } else {
            range1 = percent;
            offset1 = 0;
        }
        ValueAnimator alphaOut = ValueAnimator.ofFloat(1, 0);
        alphaOut.setDuration(100);
        alphaOut.setInterpolator(Interpolators.easeOut());
        alphaOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                if (animateAlpha) {
                    float fAlpha = (Float) a.getAnimatedValue();
                    int alpha = (int) (fAlpha * 255);
                    thumbPaint.setAlpha(alpha);
                    if (textShowing) {
                        setTextAlpha(alpha);
                    }
                } else {
                    thumbPaint.setAlpha(255);
                    if (textShowing) {
                        setTextAlpha(255);
                    }
                }
                invalidate();
            }
        });
        final int finalOffset = offset1;
        final int finalRange = range1;

        ValueAnimator alphaIn = ValueAnimator.ofFloat(0, 1);
        alphaIn.setDuration(320);
        alphaIn.setInterpolator(Interpolators.easeIn());
        alphaIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float fAlpha = (Float) a.getAnimatedValue();
                if (animateAlpha) {
                    int alphaInt = (int) (fAlpha * 255);
                    thumbPaint.setAlpha(alphaInt);
                    setTextAlpha(alphaInt);
                } else {
                    thumbPaint.setAlpha(255);
                    setTextAlpha(255);
                }
                // Moves the thumb along the sweep; the label meanwhile shows pendingPercent.
                AdjustPercentBar.this.percent = (int) (fAlpha * finalRange) + finalOffset;
                invalidate();
            }
        });
        textAnimatorSet = new AnimatorSet();
        alphaIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!textShowing) {
                    textShowing = true;
                    if (textHideAnimator != null) {
                        textHideAnimator.removeAllListeners();
                        textHideAnimator.cancel();
                    }
                }
                // The label starts the fade-in from transparent, with the hint as its title and
                // the final level as its number.
                setTextAlpha(0);
                levelTitle = hint;
                pendingPercent = percent;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        textAnimatorSet.playSequentially(alphaOut, alphaIn);
        textAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                finishAnimation();
                // After a full run that lands on the target, the pending hint fades in at once
                // rather than waiting for a level change.
                if (AdjustPercentBar.this.percent == targetLevel && pendingHint != null) {
                    fadeInRunnable.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                finishAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            // Shared by end and cancel so the thumb always gets back its shadow and full alpha,
            // and the pending level becomes the real percent.
            private void finishAnimation() {
                if (!darkMode) {
                    thumbPaint.setShadowLayer(DimenUtils.dpToPx(3), 0, 0, shadowColor);
                }
                thumbPaint.setAlpha(255);
                if (pendingPercent != Integer.MIN_VALUE) {
                    AdjustPercentBar.this.percent = pendingPercent;
                    pendingPercent = Integer.MIN_VALUE;
                }
                levelTitle = hint;
                invalidate();
                scheduleTextHide();
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        textAnimatorSet.start();
    }

    /**
     * Keeps both label paints and the stored alpha in step, so a later color change can restore
     * the alpha.
     */
    private void setTextAlpha(int alpha) {
        textAlpha = alpha;
        centerTextPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    public void setIsTwoWayMode(boolean isTwoWayMode) {
        this.isTwoWayMode = isTwoWayMode;
    }

    /**
     * Runs textFadeProgress linearly from 0 to 1 over 250 ms, redrawing each frame, and pins it to
     * exactly 1 at the end so onDraw takes the fully shown branch.
     */
    public void startTextFadeIn() {
        textFadeInAnimator = ValueAnimator.ofFloat(0, 1);
        textFadeInAnimator.setDuration(250);
        textFadeInAnimator.setInterpolator(new LinearInterpolator());
        textFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                textFadeProgress = animator.getAnimatedFraction();
                invalidate();
            }
        });
        textFadeInAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                textFadeProgress = 1;
            }
        });
        textFadeInAnimator.start();
    }
}
