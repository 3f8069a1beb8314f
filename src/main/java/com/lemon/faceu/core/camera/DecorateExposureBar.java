/*
 * Vertical exposure slider for the camera screen. It draws a line with a sun-shaped thumb and a
 * triangular arrow beside it, at a level that normally runs from 0 to 100 and grows downward.
 * onSizeChanged captures the size once and calls initPaints, which sets up the paints, sets the
 * level to 50 and enables drawing. onTouchEvent drags the thumb, or animates to the tapped level
 * after a short tap off the thumb. It snaps 40–60 to 50 and reports through OnLevelChangeListener.
 * Two main-looper timers drive the hide timeout and a stepped fade alpha.
 */
package com.lemon.faceu.core.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.lemon.faceu.uimodule.R;
import com.lm.components.thread.TimerHandler;
import com.lm.components.utils.DimenUtils;

/**
 * 修饰相机中的曝光条
 */
public class DecorateExposureBar extends View {

    /**
     * The thumb circle has radius tickRadius; each of its eight rays spans from tickRadius +
     * tickGap to twice tickRadius from the centre.
     */
    private static final int tickRadius = DimenUtils.dpToPx(5.5f);
    private static final int tickGap = DimenUtils.dpToPx(1.6f);

    Paint linePaint;
    Paint secondaryPaint;

    /**
     * The current level. 50 is the neutral value: the touch code snaps to it and onDraw shows it
     * in green.
     */
    int level;
    /**
     * levelAtTouchStart and touchStartY anchor a drag, so each new level comes from the total
     * finger travel since ACTION_DOWN, not from the previous move event.
     */
    int levelAtTouchStart;
    int maxLevel = 100;
    int minLevel = 0;

    int viewHeight;
    int viewWidth;

    int centerX;
    float strokeWidth = DimenUtils.dpToPx(1.5f);
    float thumbSize = DimenUtils.dpToPx(29f);
    float thumbHalfOffset = thumbSize / 2;
    float arrowOffset = DimenUtils.dpToPx(39f);
    float arrowSize = DimenUtils.dpToPx(10f);
    float touchStartY;
    int whiteColor;
    int greenColor;
    final int tickCount = 10;

    /**
     * Pixels per level step, (viewHeight - thumbSize) / maxLevel. For a 587 px view with an 87 px
     * thumb this is 5, so level 50 puts the thumb's top 250 px down.
     */
    float pixelsPerLevel;

    boolean touchOutsideThumb;
    /**
     * False while animateToLevel runs; touches during that time are consumed without effect.
     */
    boolean interactive = true;
    boolean initialized = false;
    boolean fadingIn = false;

    private boolean whiteMode = false;
    private boolean gifMode = false;

    private int shadowRadius = DimenUtils.dpToPx(3f);
    private int shadowColor = 0x4D000000;

    private Path arrowPath = new Path();

    Context mContext;

    TimerHandler hideTimer;

    private Paint fadePaint;
    private int fadeAlpha;

    TimerHandler.TickListener hideCallback = new TimerHandler.TickListener() {
        @Override
        public void onTick() {
            if (levelListener != null) {
                levelListener.onHideTimeout();
            }
        }
    };

    private TimerHandler fadeTimer;

    {
        // This runs in an instance initializer, before any constructor body, so fadeTimer exists
        // before the first touch. Each tick applies fadeAlpha and then steps it by 25. A fade-in
        // applies 0, 25 … 250 and stops once the value passes 250; a fade-out applies 250 down to
        // 0 and stops below 0.
        TimerHandler.TickListener fadeTick = new TimerHandler.TickListener() {
            @Override
            public void onTick() {
                fadePaint.setAlpha(fadeAlpha);
                invalidate();
                if (fadingIn) {
                    fadeAlpha += 25;
                    if (fadeAlpha > 250) {
                        fadeTimer.cancel();
                    }
                } else {
                    fadeAlpha -= 25;
                    if (fadeAlpha < 0) {
                        fadeTimer.cancel();
                    }
                }
            }
        };
        fadeTimer = new TimerHandler(Looper.getMainLooper(), fadeTick);
    }

    private OnLevelChangeListener levelListener;

    public DecorateExposureBar(Context context) {
        this(context, null);
    }

    public DecorateExposureBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecorateExposureBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        hideTimer = new TimerHandler(Looper.getMainLooper(), hideCallback);
    }

    void initPaints() {
        centerX = viewWidth / 2 + DimenUtils.dpToPx(28f);
        pixelsPerLevel = (viewHeight - thumbHalfOffset * 2) / maxLevel;

        // A software layer is needed because, under hardware acceleration before API 28,
        // setShadowLayer only shadows text, not lines and shapes.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        whiteColor = ContextCompat.getColor(mContext, R.color.white);
        greenColor = ContextCompat.getColor(mContext, R.color.app_green);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        linePaint.setAntiAlias(true);


        secondaryPaint = new Paint();
        secondaryPaint.setAntiAlias(true);

        fadePaint = new Paint();
        fadePaint.setAntiAlias(true);

        // Any level set before the first size change is overwritten here with 50.
        level = 50;
        initialized = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!initialized) return;

        float levelOffset;

        // Green at exactly 50, otherwise black in gif mode and white elsewhere. In white mode,
        // level 50 is drawn black without a shadow in gif mode, or white with a shadow, instead of
        // green.
        linePaint.setColor(level == 50 ? greenColor : gifMode ? Color.BLACK : whiteColor);
        if (level == 50 && whiteMode) {

            if (gifMode) {
                linePaint.setColor(Color.BLACK);
                linePaint.setShadowLayer(0, 0, 0, shadowColor);
            } else {
                linePaint.setColor(whiteColor);
                linePaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
            }
        }

        levelOffset = level * pixelsPerLevel;

        // The upper segment runs from the top margin to the thumb's top edge. With 5 px per level
        // and a 43.5 px half thumb, levels 0 to 8 draw none.
        if (levelOffset >= thumbHalfOffset) {
            canvas.drawLine(centerX, thumbHalfOffset, centerX, levelOffset, linePaint);
        }

        // The lower segment starts a full thumb below levelOffset, leaving a gap for the thumb,
        // and ends half a thumb above the bottom. It is skipped when the thumb reaches the bottom
        // margin.
        if ((viewHeight - thumbHalfOffset) >= (thumbHalfOffset + levelOffset + thumbSize / 2)) {
            canvas.drawLine(centerX, thumbHalfOffset + levelOffset + thumbSize / 2, centerX, viewHeight - thumbHalfOffset, linePaint);
        }

        arrowPath.reset();

        // The arrow is a right-pointing triangle centred vertically on the thumb. Its left edge
        // sits arrowOffset plus half a thumb left of centerX.
        float arrowStartY = levelOffset - arrowSize / 2 + thumbHalfOffset;
        float arrowStartX = centerX - thumbSize / 2 - arrowOffset;
        arrowPath.moveTo(arrowStartX, arrowStartY);
        arrowPath.lineTo(arrowStartX, arrowStartY + arrowSize);
        arrowPath.lineTo(arrowStartX + arrowSize, arrowStartY + arrowSize / 2);

        float midpoint = levelOffset + thumbSize / 2;

        canvas.drawCircle(centerX, midpoint, tickRadius, linePaint);

        // One ray every 45 degrees, drawn by rotating the canvas around the thumb centre; save and
        // restore stop the rotations from adding up.
        for (int i = 0; i < 8; i++) {
            canvas.save();
            canvas.rotate(45f * i, centerX, midpoint);
            canvas.drawLine(centerX, midpoint + tickRadius + tickGap, centerX, midpoint + tickRadius + tickRadius, linePaint);
            canvas.restore();
        }

        canvas.drawPath(arrowPath, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!this.isEnabled()) {
            // A disabled view that is clickable still consumes the touch
            // events, it just doesn't respond to them.
            return true;
        }

        if (!interactive) {
            return true;
        }

        int tapTarget = -1;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch that starts off the thumb is remembered, so its moves are ignored and
                // its release may count as a tap.
                levelAtTouchStart = level;
                touchOutsideThumb = !isTouchOnThumb(ev.getX(), ev.getY());
                touchStartY = ev.getY();

                fadingIn = true;
                fadeAlpha = 0;
                fadeTimer.cancel();
                fadeTimer.scheduleRepeating(0L, 25L);
                whiteMode = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchOutsideThumb) {
                    return true;
                }
                float currentY = ev.getY();
                // With 5 px per level, starting at 30 and moving 52 px down gives delta 10 and
                // level 40, which snaps to 50. The int cast truncates, so a 4 px move changes
                // nothing.
                int delta = (int) ((currentY - touchStartY) / pixelsPerLevel);
                int newLevel = levelAtTouchStart + delta;
                newLevel = clampLevel(newLevel);
                if (newLevel <= 60 && newLevel >= 40) {
                    newLevel = 50;

                }

                if (level != newLevel) {
                    level = newLevel;
                    if (levelListener != null) {
                        levelListener.onLevelChanged(level);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                float upY = ev.getY();
                // A tap is a touch that started off the thumb and moved at most 3 dp. Its level
                // comes from the release position: y 300 with a 43.5 px margin and 5 px per level
                // gives 51, which snaps to 50.
                if (touchOutsideThumb && Math.abs(upY - touchStartY) <= DimenUtils.dpToPx(3f)) {
                    int newLevelUP = clampLevel((int) ((upY - thumbHalfOffset) / pixelsPerLevel));

                    if (newLevelUP <= 60 && newLevelUP >= 40) {
                        newLevelUP = 50;
                        invalidate();
                    }
                    // The listener gets the target at once, while the drawn level animates toward
                    // it over 300 ms.
                    if (level != newLevelUP) {
                        if (levelListener != null) {
                            levelListener.onLevelChanged(newLevelUP);
                        }
                    }
                    tapTarget = newLevelUP;
                    animateToLevel(level, newLevelUP);
                }

                fadingIn = false;
                fadeAlpha = 250;
                fadeTimer.cancel();
                fadeTimer.scheduleRepeating(0L, 25L);
                invalidate();
                break;
        }
        // Every handled event, drags included, reports the current level, or a tap's target level,
        // as settled and restarts the 2 s hide countdown.
        if (levelListener != null) {
            levelListener.onLevelSettled(tapTarget >= 0 ? tapTarget : level);
        }
        hideTimer.cancel();
        hideTimer.schedule(2000L);
        return true;
    }


    /**
     * Arms the same 2-second timer that touches restart, so onHideTimeout fires unless a touch
     * comes first.
     */
    public void scheduleHide() {
        hideTimer.schedule(2000L);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the first size change initialises. After that, viewWidth and viewHeight keep their
        // first values and pixelsPerLevel is not recomputed.
        if (viewHeight == 0 && viewWidth == 0) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            initPaints();
        }
    }

    void animateToLevel(final int fromLevel, final int toLevel) {
        interactive = false;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setTarget(this);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                // Interpolates linearly between the two levels and truncates to int; from 20 to 50
                // at fraction 0.5 gives 35.
                DecorateExposureBar.this.level = clampLevel((int) (fromLevel + (toLevel - fromLevel) * animatedValue));
                DecorateExposureBar.this.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                interactive = true;
                super.onAnimationEnd(animation);
            }
        });
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    int clampLevel(int newLevel) {
        if (newLevel > maxLevel) {
            return maxLevel;
        }
        if (newLevel < minLevel) {
            return minLevel;
        }
        return newLevel;
    }

    boolean isTouchOnThumb(float x, float y) {
        // Hit-tests against a thumbSize square centred where onDraw places the thumb,
        // thumbHalfOffset + level * pixelsPerLevel.
        return Math.abs(y - (thumbHalfOffset + level * pixelsPerLevel)) <= thumbSize / 2 && Math.abs(x - centerX) <= thumbSize / 2;
    }

    public void setFaceModelLevel(int level) {
        // The level is taken as given, with no clamping or snapping. Animating from the level to
        // itself only repaints each frame and blocks touches for 300 ms.
        this.level = level;
        animateToLevel(this.level, this.level);
    }

    public void setOnLevelChangeListener(OnLevelChangeListener listener) {
        this.levelListener = listener;
    }

    @Override
    public void buildDrawingCache() {
        super.buildDrawingCache();
    }

    @Override
    public void buildDrawingCache(boolean autoScale) {
        super.buildDrawingCache(autoScale);
    }


    public void setIsGifMode(boolean isGif) {
        gifMode = isGif;
    }

    public void setIsWhite(boolean isWhite) {
        whiteMode = isWhite;
    }

    public interface OnLevelChangeListener {
        void onLevelChanged(int level);

        void onLevelSettled(int level);

        void onHideTimeout();
    }
}
