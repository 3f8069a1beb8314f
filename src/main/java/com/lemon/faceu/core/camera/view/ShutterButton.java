/*
 * Draws a round camera shutter, lays a centred Lottie animation over it, and turns presses into
 * recording commands in three modes chosen by shutterType. Touches, or the public onPressDown and
 * onPressUp, go to segment toggling in BLINK, press-and-hold recording in NORMAL_VIDEO, or
 * tap-to-start/stop in GIF. These handlers change shared progress state: the segment lists,
 * arcStart, currentSweep, gifSweep and currentRadius. Two TimerHandlers on the main looper advance
 * that state, and dispatchDraw paints it beneath the child. Results go out through two listener
 * interfaces, which can also veto a press. Animations load through ShutterResourceLoader
 * callbacks, so each composition change happens inside a callback.
 */
package com.lemon.faceu.core.camera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.FloatRange;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.lemon.faceu.business.bizshutter.CompositionCallback;
import com.lemon.faceu.business.bizshutter.ShutterResourceLoader;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.followingshot.recorder.ImitationRate;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.TimerHandler;
import com.lm.components.utils.ToastUtils;
import com.lm.components.utils.CameraModeUtils;
import com.lm.components.utils.DimenUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * The only child is the LottieAnimationView added in the constructor; it is centred in onLayout
 * and painted after the rings and the fill circle.
 */
public class ShutterButton extends ViewGroup {

    /**
     * Only toggleSegment creates one, when it starts a segment outside follow-shot mode. The
     * receiver must call onShotResult, because that call restarts the sweep timer.
     */
    public interface ShutterCallback {
        void onShotResult(boolean success);
    }

    /**
     * Used by BLINK segment recording. onSegmentChanged gets the new sweeping state and the size
     * of segmentStarts. onRecordFinished fires when the ring fills. The two boolean queries can
     * veto a toggle before any state changes.
     */
    public interface ShutterButtonEventListener {
        void onSegmentChanged(boolean segmenting, int segmentCount, @Nullable ShutterCallback shutterCallback);

        void onRecordFinished();

        boolean isSegmentLimitReached();

        boolean isRecordBlocked();
    }

    /**
     * Used by NORMAL_VIDEO and GIF presses, and also asked by toggleSegment. isShutterBlocked
     * drops a press. When hasPendingAction is true, the press is spent on handlePendingAction and
     * no recording state changes.
     */
    public interface NormalVideoEventListener {
        void onNormalPressDown();

        void onShortPressUp();

        void onRecordStart();

        void onRecordStop();

        void onShutterClick();

        boolean isShutterBlocked();

        boolean hasPendingAction();

        void handlePendingAction();
    }

    /**
     * Pixel sizes, filled in the static block below.
     */
    private static final int buttonSize;
    private static final int defaultStrokeWidth;
    private static final int thinStrokeWidth;
    /**
     * The child's side and the start value of the radius animation: 70% of buttonSize, so a 100dp
     * button gives a 70dp child, in pixels.
     */
    private final int innerSize = (int) (ShutterButton.buttonSize * 7f / 10);

    /**
     * currentSweep is the angle in degrees of the segment now recording, counted from arcStart.
     * currentRadius is the fill-circle radius; getRadius caps it at half the measured width.
     */
    private float currentSweep, currentRadius;
    /**
     * Canvas angles begin at 3 o'clock and run clockwise, so 270 is 12 o'clock. The value only
     * grows as segments close (one full turn ends at 630), and toggleSegment refuses to start once
     * it passes 630.
     */
    private float arcStart;
    private float gifSweep = 0;   // keep 0 - 360

    /**
     * recording turns true when the first BLINK segment starts, and only reset(BLINK) clears it.
     * While it is true, resetRadius does nothing, and applyScale uses the smaller factor and the
     * larger bottom margin.
     */
    private boolean recording, sweeping;
    /**
     * Alpha of the blinking last segment; sweepHandler moves it in steps of 40 between 0 and 255.
     */
    private int blinkAlpha;
    /**
     * When true, drawSegmentArcs paints the last closed segment in deleteColor with blinkAlpha
     * instead of the gradient.
     */
    private boolean discardPending;
    /**
     * Uptime in ms from which the current segment's sweep is measured. It can be moved 3000 ms
     * into the future so the arc holds still through a countdown.
     */
    private long segmentStartTime;

    private LinearGradient gradient;
    /**
     * Parallel lists of arcs in degrees. A start is added when a segment begins and a sweep when
     * it ends, so while sweeping segmentStarts holds one more entry than segmentSweeps.
     */
    private List<Float> segmentStarts, segmentSweeps;
    /**
     * Filled only in follow-shot mode, one entry per closed segment. The two lists must stay the
     * same size, or rollbackFollowShotRate throws.
     */
    private List<Long> segmentTimes;
    private List<ImitationRate> segmentRates;

    private boolean pulseDown;
    private int disabledColor, enabledColor;
    private int deleteColor;
    private int shutterType = ShutterType.NORMAL_VIDEO;
    private boolean fullMode = true;
    private boolean clickEnabled = true;

    /**
     * Milliseconds gifTick needs to fill the ring. setShutterType sets it to 6000 for GIF and
     * 10000 for NORMAL_VIDEO, and setRecordDuration overrides it.
     */
    private float recordDuration = 10 * 1000; // 10 seconds
    // 1: recording paused, 2: recording started, 3: loading
    private int buttonStatus;
    private final LottieAnimationView animationView;
    private boolean videoPaused;
    /**
     * Set both by a GIF take and by a NORMAL_VIDEO hold recording. isVideoIdle and several early
     * returns depend on it.
     */
    private boolean gifRecording;

    private final Paint arcPaint, fillPaint;
    private final RectF arcRect;
    /**
     * Changed by applyScale between thinStrokeWidth and defaultStrokeWidth. drawByType insets
     * arcRect by half of it so the stroke stays inside the view.
     */
    private float mStrokeWidth = defaultStrokeWidth;

    private ValueAnimator progressAnimator;
    private ValueAnimator radiusAnimator;

    /**
     * The type in force before the last setShutterType call; playTypeAnimation uses the pair to
     * pick a transition.
     */
    private int previousType = ShutterType.NORMAL_VIDEO;
    /**
     * gifTick adds the ms since this mark, so it is reset to now before the first tick of each
     * run.
     */
    private long lastFrameTime;
    /**
     * Uptime of the last NORMAL_VIDEO press that passed every gate; onNormalUp treats a release
     * within 300 ms as a tap.
     */
    private long pressTime;

    private boolean followShotModeEnabled = false;
    /**
     * Milliseconds left for the rest of the ring in follow-shot mode. recordSegmentTime lowers it,
     * and setFollowShotRate and rollbackFollowShotRate rescale it by rate speed.
     */
    private long followShotDuration = 15 * 1000;      // max recording duration for follow shot mode
    private ImitationRate followShotRate = ImitationRate.NORMAL;

    /**
     * The base duration at speed 1, used whenever the remaining duration is rebuilt from scratch.
     */
    private long defaultFollowShotDuration = 15 * 1000;

    private ShutterButtonEventListener buttonListener;
    private NormalVideoEventListener normalVideoListener;
    /**
     * Set on every NORMAL_VIDEO release and cleared by an accepted press, so forceStartRecord does
     * nothing once the finger has lifted.
     */
    private boolean actionUpHandled;

    /**
     * Makes gifTick swap in the gif_stop animation only once per GIF take.
     */
    private boolean gifPlayed;

    private long gifStartTime;
    private TimerHandler sweepHandler;
    private TimerHandler gifHandler;

    private final Context mContext;

    private boolean shrinking;
    /**
     * restoreButton puts this radius back after a shrink.
     */
    private float radiusBeforeShrink;
    private RectF shrinkRect;
    /**
     * While shrinking, arcOffset turns the segments from 0 to 90 degrees and arcAlpha fades them
     * from 255 to 0.
     */
    private int arcOffset;
    private int arcAlpha;
    private ValueAnimator shrinkAnimator;

    /**
     * Debounce mark used by all three modes with different windows: 1500 ms for GIF, 500 ms for
     * NORMAL_VIDEO, 700 ms for BLINK. resetClickTime sets it to 0, so the next press passes.
     */
    private long lastClickTime;
    static {
        // Small screens get 90dp instead of 100dp. The thin stroke is 3.5 × 0.75 = 2.625dp.
        buttonSize = DimenUtils.dpToPx(CameraModeUtils.isSmallScreen() ? 90f : 100f);
        defaultStrokeWidth = DimenUtils.dpToPx(5f);
        thinStrokeWidth = DimenUtils.dpToPx(3.5f * 0.75f);
    }


    /**
     * Builds the child, the paints, the gradient shader and the two timers. The timers post to the
     * main looper, so their ticks and the drawing they trigger run on the UI thread.
     */
    public ShutterButton(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        disabledColor = ContextCompat.getColor(mContext, R.color.black_four_percent);
        enabledColor = ContextCompat.getColor(mContext, R.color.white_fifty_percent);
        deleteColor = Color.parseColor("#FF5E5E");

        animationView = new LottieAnimationView(context);
        animationView.setClickable(false);
        animationView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(innerSize, innerSize);
        addView(animationView, layoutParams);
        // Field initialisers run before this body and set fullMode to true, so the first
        // composition is the full variant.
        int resId = fullMode?R.raw.camera_to_video_full:R.raw.camera_to_video;
        playAnimation(resId, new CompositionCallback() {
            @Override
            public void onCompositionLoaded(@NonNull LottieComposition composition) {
                animationView.setComposition(composition);
                // Speed 0 holds the composition still until a later call sets a speed and plays
                // it.
                animationView.setSpeed(0f);
                animationView.setRepeatCount(0);

            }
        });

        float innerGvieWidth = defaultStrokeWidth / 2f;
        // Insetting by half the stroke keeps the whole stroke in bounds; with a 5dp stroke, each
        // edge moves in 2.5dp.
        arcRect = new RectF(innerGvieWidth, innerGvieWidth, buttonSize - innerGvieWidth, buttonSize - innerGvieWidth);
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(defaultStrokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);

        Matrix matrix = new Matrix();
        // The gradient runs from bottom to top and is turned 45 degrees about the ring's centre,
        // so the colours run diagonally across the ring.
        matrix.setRotate(45, arcRect.centerX(), arcRect.centerY());

        int[] colors;
        //create the shader
        colors = ShutterResourceLoader.INSTANCE.getProgressColors();
        // MIRROR tiling reflects the colour ramp beyond the two end points rather than clamping
        // it.
        gradient = new LinearGradient((float) (buttonSize / 2f), buttonSize, (float) (buttonSize / 2f), 0,
                colors, null, Shader.TileMode.MIRROR);

        gradient.setLocalMatrix(matrix);
        arcPaint.setShader(gradient);

        fillPaint = new Paint();
        fillPaint.setColor(enabledColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        segmentStarts = new ArrayList<>();
        segmentSweeps = new ArrayList<>();
        segmentTimes = new ArrayList<>();
        segmentRates = new ArrayList<>();
        arcStart = 270;

        // Every tick moves the open segment forward, moves the blink alpha one step and redraws.
        // toggleSegment schedules it every 50 ms for recording, and setDeleteMode every 100 ms
        // when only the blink is needed.
        sweepHandler = new TimerHandler(mContext.getMainLooper(), new TimerHandler.TickListener() {
            @Override
            public void onTick() {
                if (sweeping) {
                    // The sweep is computed fresh from total elapsed time, not added per tick.
                    // When segmentStartTime lies 3000 ms ahead, elapsed time is negative and so is
                    // the sweep, and drawSegmentArcs skips the arc.
                    currentSweep = computeSweepStep(arcStart - 270f, (SystemClock.uptimeMillis() - segmentStartTime));
                    // The used angle plus the open sweep reaching 360 means the ring is full. The
                    // timer stops, the listener is told, and toggleSegment closes the segment
                    // through the same gates as a tap.
                    if ((arcStart + currentSweep - 270f) >= 360f) {
                        // Force cancel sweep handler
                        sweepHandler.cancel();
                        if (buttonListener != null) {
                            buttonListener.onRecordFinished();
                        }

                        toggleSegment();
                    }

                }
                // Triangle wave: from 0, seven ticks of +40 reach 280, which is clamped to 255,
                // and the direction then turns down.
                if (pulseDown) {
                    blinkAlpha -= 40;
                    if (blinkAlpha <= 0) {
                        blinkAlpha = 0;
                        pulseDown = false;
                    }
                } else {
                    blinkAlpha += 40;
                    if (blinkAlpha >= 255) {
                        blinkAlpha = 255;
                        pulseDown = true;
                    }
                }
                invalidate();

            }
        });

        // Converts elapsed ms into degrees at 360/recordDuration per ms. For a 6000 ms GIF that is
        // 0.06 degrees per ms, so a 50 ms tick adds 3 degrees.
        TimerHandler.TickListener gifTick = new TimerHandler.TickListener() {
            @Override
            public void onTick() {
                float step = 360f / recordDuration;
                gifSweep += (SystemClock.uptimeMillis() - lastFrameTime) * step;
                // 1.5 s into a GIF take, the start animation gives way to gif_stop, once per take.
                if (shutterType == ShutterType.GIF
                        && (SystemClock.uptimeMillis() - gifStartTime > 1500)
                        && (!gifPlayed)) {
                    playGifStop();
                    gifPlayed = true;

                }
                lastFrameTime = SystemClock.uptimeMillis();
                invalidate();
                // A full ring ends the take as a manual stop does. It clears the sweep and radius,
                // queues the idle animation, and reports onRecordStop.
                if (gifSweep >= 360f && gifRecording) {
                    Logger2.i("ShutterButton", "animation is end, duration is " + recordDuration);
                    resetGifSweep();
                    gifHandler.cancel();
                    gifPlayed = false;
                    resetRadius();
                    scheduleGifReset();
                    if (normalVideoListener != null) {
                        normalVideoListener.onRecordStop();
                    }

                }


            }
        };

        gifHandler = new TimerHandler(mContext.getMainLooper(), gifTick);
    }

    /**
     * A 0 input falls back to 15000 ms. Both the remaining and the default duration are set here
     * without any rate scaling; scaling happens in setFollowShotRate and reset.
     */
    public void setFollowShotDuration(long duration) {
        if (duration == 0) {
            followShotDuration = 15 * 1000;
            defaultFollowShotDuration = 15 * 1000;
            Logger2.e("ShutterButton", "follow shot duration is 0");
        } else {
            followShotDuration = duration;
            defaultFollowShotDuration = duration;
            Logger2.i("ShutterButton", "set follow shot duration:%d", defaultFollowShotDuration);

        }

    }

    public ShutterButton(final Context context) {
        this(context, null);
    }

    public ShutterButton(final Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * In follow-shot mode, the angle still free is spread over the remaining duration so the ring
     * fills just as time runs out. With 90 degrees used and 11250 ms left, the rate is 270/11250 =
     * 0.024 degrees per ms. The floor of 1 degree keeps a nearly full ring moving. Otherwise the
     * rate is 6 degrees per second, a full turn in 60 s.
     */
    private float computeSweepStep(float degree, long time) {
        if (followShotModeEnabled) {
            degree = 360f - degree;
            if (degree < 1f) {
                degree = 1f;
            }
            return (time) * (followShotDuration > 0 ? degree / followShotDuration : degree);
        } else {
            return time * (6f / 1000);
        }
    }

    /**
     * With no closed segments, the duration is rebuilt as default/speed, so 15000 at speed 2 gives
     * 7500. Otherwise the remaining time is converted from the old rate to the new one: 6000 left
     * at speed 1, switched to speed 2, gives 3000.
     */
    public void setFollowShotRate(ImitationRate rate) {
        if (segmentTimes.isEmpty()) {
            followShotDuration = (long) (defaultFollowShotDuration / rate.getSpeed());
        } else {
            followShotDuration = (long) (followShotDuration * followShotRate.getSpeed() / rate.getSpeed());
        }

        followShotRate = rate;
    }

    public void setFollowShotMode(boolean followShotMode) {
        followShotModeEnabled = followShotMode;
    }

    /**
     * Store the old type before overwriting it, since playTypeAnimation reads both. BLINK keeps
     * whatever recordDuration was set last.
     */
    public void setShutterType(@ShutterType int type) {
        previousType = shutterType;
        shutterType = type;
        switch (type) {
            case ShutterType.GIF:
                recordDuration = 6 * 1000;   // gif record duration is 6 seconds
                fillPaint.setColor(disabledColor);

                break;
            case ShutterType.NORMAL_VIDEO:
                recordDuration = 10 * 1000;  // video record duartion is 10 seconds
                fillPaint.setColor(fullMode ? enabledColor : disabledColor);
                break;
            case ShutterType.BLINK:
                fillPaint.setColor(fullMode ? enabledColor : disabledColor);

                break;
            default:

                break;
        }
        playTypeAnimation();
        Logger2.i("ShutterButton", "shutter button type is " + shutterType);
    }

    /**
     * Packs the old type into the high 16 bits and the new one into the low bits; BLINK(1) to
     * NORMAL_VIDEO(2) gives 0x10002. Each reverse case sets reverse and falls through into its
     * forward twin, so both directions share one resource. Same-type or unlisted pairs leave resId
     * at 0 and return.
     */
    private void playTypeAnimation() {


        int resId = 0;
        boolean reverse = false;
        int code = (previousType << 16) | this.shutterType;
        switch(code) {
            case (ShutterType.BLINK << 16)|ShutterType.NORMAL_VIDEO:
                reverse = true;
            case (ShutterType.NORMAL_VIDEO << 16)|ShutterType.BLINK:
                resId = fullMode?R.raw.camera_to_video_full:R.raw.camera_to_video;
                break;
            case (ShutterType.GIF << 16)|ShutterType.BLINK:
                reverse = true;
            case (ShutterType.BLINK << 16)| ShutterType.GIF:
                resId = R.raw.video_to_gif;
                break;
            case (ShutterType.GIF << 16)|ShutterType.NORMAL_VIDEO:
                reverse = true;
            case (ShutterType.NORMAL_VIDEO << 16)| ShutterType.GIF:
                resId = fullMode?R.raw.camera_to_gif_full:R.raw.camera_to_gif;
                break;
            default:

                break;
        }
        if(resId == 0) {
            return;
        }
        // Reverse transitions start at progress 0 with speed -1; forward ones start at progress 1
        // with speed 1.
        final float startProgress = reverse? 0:1f;
        final float playSpeed = reverse?-1f:1f;
        playAnimation(resId, new CompositionCallback() {
            @Override
            public void onCompositionLoaded(@NonNull LottieComposition composition) {
                animationView.setComposition(composition);
                animationView.setRepeatCount(0);
                animationView.setProgress(startProgress);
                animationView.setSpeed(playSpeed);
                animationView.playAnimation();
            }
        });
    }

    /**
     * Always reports a square. If either dimension is EXACTLY, the side is the smaller spec size;
     * otherwise it is buttonSize.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int length;
        if (widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {
            length = Math.min(specWidth, specHeight);
        } else {
            length = buttonSize;
        }
        measureChild(animationView, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(length, length);
    }

    /**
     * The rings are drawn first, so the child's animation paints over them.
     */
    @Override
    protected void dispatchDraw(final Canvas canvas) {
        drawByType(canvas);
        super.dispatchDraw(canvas);
    }

    /**
     * arcRect is rebuilt on every draw because applyScale changes the stroke width and the size.
     * Both axes use the measured width, which holds because onMeasure makes the view square.
     */
    private void drawByType(Canvas canvas) {
        float innerGvieWidth = mStrokeWidth / 2f;
        arcRect.set(innerGvieWidth, innerGvieWidth, getMeasuredWidth() - innerGvieWidth, getMeasuredWidth() - innerGvieWidth);
        switch (shutterType) {
            case ShutterType.BLINK:
                drawSegmentArcs(canvas);
                break;
            case ShutterType.GIF:
                drawGifRing(canvas);
                break;
            case ShutterType.NORMAL_VIDEO:
                drawVideoRing(canvas);
                break;
            default:

                break;
        }
    }

    /**
     * Paints the fill circle, then every closed segment 1 degree shorter than its sweep, so
     * neighbours show a gap. The loop follows segmentSweeps, so the open segment, which has only a
     * start entry, is drawn separately below.
     */
    private void drawSegmentArcs(Canvas canvas) {
        canvas.drawCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, getRadius(), fillPaint);

        if (!(segmentStarts.isEmpty() || segmentSweeps.isEmpty())) {
            for (int i = 0; i < segmentSweeps.size(); i++) {
                // The index test matches the last closed segment only while no segment is open,
                // because during a sweep segmentStarts holds one extra entry.
                if (discardPending && i == segmentStarts.size() - 1) {
                    arcPaint.setColor(deleteColor);
                    arcPaint.setShader(null);
                    arcPaint.setAlpha(blinkAlpha);
                } else {
                    arcPaint.setColor(Color.WHITE);
                    arcPaint.setShader(gradient);
                    if(shrinking) {
                        arcPaint.setAlpha(arcAlpha);
                    } else {
                        arcPaint.setAlpha(255);
                    }
                }
                // While shrinking, arcs use the smaller rect and are turned by arcOffset so they
                // move around as they fade.
                if(shrinking) {
                    canvas.drawArc(shrinkRect, segmentStarts.get(i) + arcOffset, segmentSweeps.get(i) - 1f, false, arcPaint);
                } else {
                    canvas.drawArc(arcRect, segmentStarts.get(i), segmentSweeps.get(i) - 1f, false, arcPaint);
                }
            }
        }

        if (sweeping) {
            arcPaint.setColor(Color.WHITE);
            arcPaint.setShader(gradient);
            arcPaint.setAlpha(255);
            // Nothing is drawn until the open sweep passes 1 degree, which also hides the negative
            // sweep of the countdown.
            if (currentSweep - 1f > 0) {
                canvas.drawArc(arcRect, arcStart, currentSweep - 1f, false, arcPaint);
            }
        }
    }

    /**
     * Draws the same as the GIF ring: in NORMAL_VIDEO, gifSweep also carries the hold-to-record
     * progress.
     */
    private void drawVideoRing(Canvas canvas) {
        arcPaint.setColor(Color.WHITE);
        arcPaint.setShader(gradient);
        arcPaint.setAlpha(255);
        canvas.drawCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, getRadius(), fillPaint);
        canvas.drawArc(arcRect, 270f, gifSweep, false, arcPaint);

    }

    /**
     * Returns currentRadius unless it exceeds half the measured width. At a width of 300 px, a
     * radius of 200 gives 150. After resetRadius sets it to 0, no circle shows.
     */
    private float getRadius() {
        float radius = getMeasuredWidth() / 2f;
        if(!(currentRadius > radius)) {
            radius = currentRadius;
        }
        return radius;
    }


    private void drawGifRing(Canvas canvas) {
        arcPaint.setColor(Color.WHITE);
        arcPaint.setShader(gradient);
        arcPaint.setAlpha(255);
        canvas.drawCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, getRadius(), fillPaint);
        canvas.drawArc(arcRect, 270f, gifSweep, false, arcPaint);
    }

    /**
     * Centres the child; the shift by one halves the leftover space on each axis.
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        int childWidth = animationView.getMeasuredWidth();
        int childHeight = animationView.getMeasuredHeight();
        int childCenterWidth = (getMeasuredWidth() - childWidth) >> 1;
        int childCenterHeight = (getMeasuredHeight() - childHeight) >> 1;
        animationView.layout(
                childCenterWidth, childCenterHeight, childWidth + childCenterWidth, childHeight + childCenterHeight);
    }

    /**
     * A DOWN outside the child's bounds returns false, so this view takes no part in the rest of
     * that gesture. The handled modes return true so the later MOVE, UP and CANCEL events arrive.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (!isTouchInside(event.getX(), event.getY()))) {
            return false;
        }
        if (getVisibility() != VISIBLE || !isEnabled()) {
            return false;
        }

        switch (shutterType) {
            case ShutterType.BLINK:
                return onToggleTouch(event);
            case ShutterType.NORMAL_VIDEO:
                return onVideoTouch(event);
            case ShutterType.GIF:
                return onGifTouch(event);
            default:

                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A GIF take toggles on DOWN; UP does nothing.
     */
    private boolean onGifTouch(final MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                toggleGifRecord();
                break;
            case MotionEvent.ACTION_UP:
                onGifUp();
                break;
            default:

                break;
        }
        return true;
    }

    private void onToggleUp() {

    }

    private void onGifUp() {

    }

    /**
     * Gates run in this order: API 18 or higher, listener block, clickEnabled, pending action,
     * 1500 ms debounce. lastClickTime is stamped only after all of them pass, so a rejected press
     * does not restart the window.
     */
    private void toggleGifRecord() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ToastUtils.makeText(mContext, R.string.str_api_low, Toast.LENGTH_SHORT).show();
            return;
        }
        if (normalVideoListener != null) {
            if (normalVideoListener.isShutterBlocked()) {
                return;
            }
        }
        if (!clickEnabled) {
            return;
        }

        if (normalVideoListener != null) {
            if (normalVideoListener.hasPendingAction()) {
                normalVideoListener.handlePendingAction();
                return;
            }
        }

        if ((SystemClock.uptimeMillis() - lastClickTime) < 1500) {
            return;
        }
        lastClickTime = SystemClock.uptimeMillis();
        gifStartTime = SystemClock.uptimeMillis();
        // Starting marks lastFrameTime so the first tick counts from now. Stopping clears the
        // sweep, and scheduleGifReset reloads the idle animation 1 s later.
        if (!gifRecording) {
            gifRecording = true;
            lastFrameTime = SystemClock.uptimeMillis();
            playGifStart();
            gifHandler.scheduleRepeating(0, 50);
            if (normalVideoListener != null) {
                normalVideoListener.onRecordStart();
            }
        } else {
            gifRecording = false;
            gifHandler.cancel();
            gifPlayed = false;
            gifSweep = 0;
            scheduleGifReset();
            if (normalVideoListener != null) {
                normalVideoListener.onRecordStop();
            }
        }
    }

    /**
     * Starts the GIF animation and grows the fill circle over 150 ms.
     */
    private void playGifStart() {
        playAnimation(R.raw.gif, new CompositionCallback() {
            @Override
            public void onCompositionLoaded(@NonNull LottieComposition composition) {
                animationView.setComposition(composition);
                animationView.setProgress(0f);
                animationView.setSpeed(1f);
                animationView.playAnimation();
            }
        });

        animateRadius(150, 0);
    }

    /**
     * Compares in this view's coordinates against the child bounds set in onLayout.
     */
    private boolean isTouchInside(float x, float y) {
        return (x >= animationView.getLeft()) && (x <= animationView.getRight())
                && (y >= animationView.getTop()) && (y <= animationView.getBottom());
    }

    /**
     * Each DOWN starts or ends a segment; the release has no effect.
     */
    private boolean onToggleTouch(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                toggleSegment();
                break;
            case MotionEvent.ACTION_UP:
                onToggleUp();

                break;
            default:

                break;
        }

        return true;
    }

    /**
     * CANCEL is treated as UP, so a gesture taken over by a parent still ends a press or hold.
     */
    private boolean onVideoTouch(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onNormalDown();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onNormalUp();
                break;
            default:

                break;
        }
        return true;
    }

    /**
     * Same dispatch as onTouchEvent, without the visibility, enabled and bounds checks.
     */
    public void onPressDown() {
        switch (shutterType) {
            case ShutterType.BLINK:
                toggleSegment();
                break;
            case ShutterType.NORMAL_VIDEO:
                onNormalDown();
                break;
            case ShutterType.GIF:
                toggleGifRecord();
                break;
            default:

                break;
        }
    }

    public void onPressUp() {
        switch (shutterType) {
            case ShutterType.BLINK:
                onToggleUp();
                break;
            case ShutterType.NORMAL_VIDEO:
                onNormalUp();
                break;
            case ShutterType.GIF:
                onGifUp();
                break;
            default:

                break;
        }
    }

    /**
     * actionUpHandled is set first so a later forceStartRecord sees the release. Statuses 1 and 2
     * skip everything because onNormalDown already acted on the press. A release within 300 ms
     * counts as a tap: onShortPressUp, then onShutterClick. A longer one stops a hold recording
     * only if one is running.
     */
    private void onNormalUp() {
        Logger2.i("ShutterButton", "shutter button normal action up");
        actionUpHandled = true;
        // recording paused or started
        if (buttonStatus == 1 || buttonStatus == 2) {
            return;
        }
        if ((SystemClock.uptimeMillis() - pressTime) < 300) {
            if (normalVideoListener != null) {
                normalVideoListener.onShortPressUp();
                normalVideoListener.onShutterClick();
            }

        } else {
            if (!gifRecording) {
                return;
            }

            resetGifSweep();
            gifHandler.cancel();
            if (normalVideoListener != null) {
                normalVideoListener.onRecordStop();
            }

        }

    }

    /**
     * lastClickTime is stamped after the block and pending checks but before the recording,
     * status-3 and clickEnabled checks, so those later rejections still start the 500 ms window.
     */
    private void onNormalDown() {
        Logger2.i("ShutterButton", "shutter button normal action down");
        if ((SystemClock.uptimeMillis() - lastClickTime) < 500) {
            return;
        }
        if (normalVideoListener != null && normalVideoListener.isShutterBlocked()) {
            return;
        }

        if (normalVideoListener != null) {
            if (normalVideoListener.hasPendingAction()) {
                normalVideoListener.handlePendingAction();
                return;
            }
        }

        lastClickTime = SystemClock.uptimeMillis();

        if (gifRecording || buttonStatus == 3 || !clickEnabled) {
            return;
        }

        // Status 1 turns the press into a click. Status 2 starts hold recording at once with a 100
        // ms progress start. Any other status records the press and leaves starting the recording
        // to the listener, through forceStartRecord.
        if (buttonStatus == 1) {
            if (normalVideoListener != null) {
                normalVideoListener.onShutterClick();
            }
            return;
        } else if (buttonStatus == 2) {
            gifRecording = true;
            lastFrameTime = SystemClock.uptimeMillis();
            gifHandler.scheduleRepeating(0, 50);
            startProgressAnimation(100);
            if (normalVideoListener != null) {
                normalVideoListener.onRecordStart();
            }
            return;
        }

        pressTime = SystemClock.uptimeMillis();
        actionUpHandled = false;
        if (normalVideoListener != null) {
            normalVideoListener.onNormalPressDown();
        }
    }

    /**
     * Starts a hold recording only while the finger is still down (no release since the accepted
     * press) and none is running, with the same steps as the status-2 path.
     */
    public void forceStartRecord() {
        if (actionUpHandled || gifRecording) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ToastUtils.makeText(mContext, R.string.str_api_low, Toast.LENGTH_SHORT).show();
            return;
        }

        gifRecording = true;
        lastFrameTime = SystemClock.uptimeMillis();
        gifHandler.scheduleRepeating(0, 50);
        startProgressAnimation(100);
        if (normalVideoListener != null) {
            normalVideoListener.onRecordStart();
        }
    }

    /**
     * Shares the gate order of the other modes, then refuses once arcStart is past a full turn
     * (630) or within 700 ms of the last accepted toggle.
     */
    private void toggleSegment() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ToastUtils.makeText(mContext, R.string.str_api_low, Toast.LENGTH_SHORT).show();
            return;
        }
        if (buttonListener != null && buttonListener.isRecordBlocked()) {
            return;
        }

        if (normalVideoListener != null) {
            if (normalVideoListener.hasPendingAction()) {
                normalVideoListener.handlePendingAction();
                return;
            }
        }

        if (!clickEnabled) {
            return;
        }

        if (buttonListener != null && buttonListener.isSegmentLimitReached()) {
            return;
        }
        if (arcStart > 360f + 270f) {
            return;
        }
        if (SystemClock.uptimeMillis() - lastClickTime < 700) {
            return;
        }

        lastClickTime = SystemClock.uptimeMillis();

        discardPending = false;
        ShutterCallback cb = null;
        // Closing: the next start is the open segment's start plus its sweep, so a segment from
        // 270 with 45 degrees moves arcStart to 315. currentSweep returns to 0, so the next
        // opening adds nothing to arcStart.
        if (sweeping) {
            sweeping = false;
            arcStart = segmentStarts.get(segmentStarts.size() - 1) + currentSweep;
            segmentSweeps.add(currentSweep);
            if (followShotModeEnabled) {
                recordSegmentTime();
            }
            currentSweep = 0;
            sweepHandler.cancel();
            invalidate();
        } else {
            segmentStartTime = SystemClock.uptimeMillis();
            sweeping = true;
            recording = true;

            arcStart += currentSweep;
            segmentStarts.add(arcStart);

            // Follow-shot mode starts ticking after 3 s and shifts the start mark by the same 3 s,
            // so elapsed time is about 0 at the first tick. Otherwise the timer waits for the
            // listener's ShutterCallback; on success the mark moves 3 s ahead, which keeps the arc
            // still while elapsed time is negative.
            if (followShotModeEnabled) {
                sweepHandler.scheduleRepeating(3 * 1000, 50);
                segmentStartTime += 3 * 1000;
            } else {
                sweepHandler.cancel();
                cb = new ShutterCallback() {
                    @Override
                    public void onShotResult(boolean success) {
                        sweepHandler.scheduleRepeating(0, 50);
                        if (success) {
                            segmentStartTime += 3 * 1000;
                        }
                    }
                };
            }
        }

        if (buttonListener != null) {
            buttonListener.onSegmentChanged(sweeping, segmentStarts.size(), cb);
        }
    }

    /**
     * Takes the closed segment's length off the remaining duration: 15000 ms left and a 4000 ms
     * segment leave 11000. The rate is saved beside the time so a rollback can convert it.
     */
    private void recordSegmentTime() {
        long time = SystemClock.uptimeMillis() - segmentStartTime;
        segmentTimes.add(time);
        segmentRates.add(followShotRate);
        followShotDuration -= time;
    }

    /**
     * Works in two steps. false arms the red blink on the last segment and starts the timer only
     * if it is idle; true removes the last start and sweep, rebuilds arcStart from the new last
     * segment (or 270 when none remain), and stops the timer.
     */
    public void setDeleteMode(final boolean deleteMode) {
        if (deleteMode) {
            if (segmentStarts.isEmpty() || segmentSweeps.isEmpty()) {
                return;
            }
            segmentStarts.remove(segmentStarts.size() - 1);
            segmentSweeps.remove(segmentSweeps.size() - 1);
            if (segmentStarts.isEmpty() || segmentSweeps.isEmpty()) {
                arcStart = 270f;
            } else {
                arcStart = segmentStarts.get(segmentStarts.size() - 1) + segmentSweeps.get(segmentSweeps.size() - 1);
            }

            if (followShotModeEnabled && !(segmentTimes.isEmpty() || segmentRates.isEmpty())) {
                rollbackFollowShotRate();
            }

            currentSweep = 0;
            discardPending = false;
            if (!sweepHandler.isIdle()) {
                sweepHandler.cancel();
            }
            invalidate();

        } else {
            discardPending = true;
            if (sweepHandler.isIdle()) {
                sweepHandler.scheduleRepeating(0, 100);
            }
        }

    }

    /**
     * Ends the delete blink and the timer without touching any segment.
     */
    public void stopSegment() {
        discardPending = false;
        if (!sweepHandler.isIdle()) {
            sweepHandler.cancel();
        }
        invalidate();
    }

    /**
     * Converts the removed segment's wall time to speed-1 time with its own rate, then to the
     * current rate. 4000 ms recorded at speed 0.5 is 2000 ms at speed 1, which adds 1000 ms at
     * speed 2. When no segments remain, the duration is rebuilt from the default to drop rounding
     * drift.
     */
    private void rollbackFollowShotRate() {
        if (segmentRates.size() != segmentTimes.size()) {
            throw new IllegalStateException("record rate & time list must be same size, rate size=" + segmentRates.size() + " time size=" + segmentTimes.size());
        }
        long time = (long) (segmentTimes.get(segmentTimes.size() - 1) * segmentRates.get(segmentRates.size() - 1).getSpeed());
        followShotDuration += time / followShotRate.getSpeed();
        segmentTimes.remove(segmentTimes.size() - 1);
        segmentRates.remove(segmentRates.size() - 1);

        if (segmentTimes.isEmpty()) {
            followShotDuration = (long) (defaultFollowShotDuration / followShotRate.getSpeed());
        }
    }

    /**
     * Clears only the state of the given mode. The BLINK branch clears recording before
     * resetVideoAnim, so that call can pick its BLINK animation. In the other branches resetRadius
     * has no effect while a BLINK recording is marked.
     */
    public void reset(int shutterType) {
        switch (shutterType) {
            case ShutterType.BLINK:
                segmentSweeps.clear();
                segmentStarts.clear();
                segmentTimes.clear();
                segmentRates.clear();
                followShotDuration = (long) (defaultFollowShotDuration / followShotRate.getSpeed());
                arcStart = 270f;
                currentSweep = 0;
                blinkAlpha = 0;
                discardPending = false;
                sweeping = false;
                recording = false;
                videoPaused = false;
                resetVideoAnim(false);
                sweepHandler.cancel();
                break;
            case ShutterType.NORMAL_VIDEO:
                if (gifHandler != null) {
                    gifHandler.cancel();
                }
                resetRadius();
                break;
            case ShutterType.GIF:
                gifSweep = 0;
                gifRecording = false;
                if (gifHandler != null) {
                    gifHandler.cancel();
                }
                resetRadius();
                scheduleGifReset();
                gifPlayed = false;
                break;
            default:

                break;
        }
        invalidate();
    }

    public void setShutterButtonEventListener(ShutterButtonEventListener l) {
        buttonListener = l;
    }

    public void setShutterNormalVideoEventListener(NormalVideoEventListener normalVideoEventListener) {
        this.normalVideoListener = normalVideoEventListener;
    }

    /**
     * Returns early when the mode is unchanged. Only NORMAL_VIDEO reloads the child animation, but
     * the fill colour changes in every mode, GIF included.
     */
    public void setFullMode(boolean fullMode) {
        if(this.fullMode == fullMode) {
            return;
        }
        this.fullMode = fullMode;
        if(shutterType == ShutterType.NORMAL_VIDEO) {
            int resId = this.fullMode? R.raw.camera_to_video_full: R.raw.camera_to_video;
            playAnimation(resId, new CompositionCallback() {
                @Override
                public void onCompositionLoaded(@NonNull LottieComposition composition) {
                    animationView.setComposition(composition);
                    animationView.setRepeatCount(0);
                    animationView.setProgress(0);

                }
            });

        }
        fillPaint.setColor(this.fullMode? enabledColor:disabledColor);


    }

    /**
     * Any value other than exactly 1 is treated as 0, so this snaps between the two ends of
     * applyScale.
     */
    @Keep
    public void setScale(final float scale) {
        if (scale == 1) {
            applyScale(1);
        } else {
            applyScale(0);
        }

    }

    public void setUpClickAble(boolean clickAble) {
        clickEnabled = clickAble;
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    /**
     * One animator is created on first use and reused. Its update listeners are cleared each call
     * so earlier listeners never write currentRadius twice.
     */
    private void animateRadius(int duration, int delay) {
        if (radiusAnimator == null) {
            radiusAnimator = ObjectAnimator.ofFloat(innerSize / 2f, buttonSize / 2f);
        }

        radiusAnimator.setDuration(duration);
        radiusAnimator.setStartDelay(delay);
        radiusAnimator.removeAllUpdateListeners();
        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentRadius = ((float) animation.getAnimatedValue());
                invalidate();
            }
        });
        radiusAnimator.start();
    }

    /**
     * Stops the running child animation and plays gif_stop once from its start.
     */
    private void playGifStop() {
        animationView.cancelAnimation();
        animationView.setRepeatCount(0);
        playAnimation(R.raw.gif_stop, new CompositionCallback() {
            @Override
            public void onCompositionLoaded(@NonNull LottieComposition composition) {
                animationView.setComposition(composition);
                animationView.setSpeed(1f);
                animationView.setProgress(0f);
                animationView.playAnimation();
            }
        });
    }

    /**
     * Only acts once the radius animator exists and no BLINK recording is marked. A radius of 0
     * hides the fill circle.
     */
    private void resetRadius() {
        if (radiusAnimator != null && !recording) {
            radiusAnimator.cancel();
            currentRadius = 0;
            invalidate();
        }
    }

    /**
     * Also ends a hold recording, since gifRecording is shared with NORMAL_VIDEO.
     */
    public void resetGifSweep() {
        gifRecording = false;
        gifSweep = 0;
        invalidate();
    }


    public void resetClickTime() {
        lastClickTime = 0;
    }

    /**
     * Values 1, 2 and 3 change how onNormalDown and onNormalUp treat a press; any other value
     * leaves the press-and-hold path.
     */
    public void setButtonStatus(int status) {
        buttonStatus = status;
    }


    /**
     * The next setShutterType call to GIF or NORMAL_VIDEO overwrites this.
     */
    public void setRecordDuration(float recordDuration) {
        this.recordDuration = recordDuration;
    }

    public boolean isVideoMode() {
        return shutterType == ShutterType.NORMAL_VIDEO;
    }

    public void playCameraAnim(boolean flip) {
        animationView.cancelAnimation();
        animationView.setRepeatCount(0);
        animationView.setSpeed(1f);

        // flip picks the camera resource over x_camera, each in its full or compact form.
        int resId = flip?(fullMode? R.raw.camera_full:R.raw.camera):(fullMode?R.raw.x_camera_full:R.raw.x_camera);
        playAnimation(resId, new CompositionCallback() {
            @Override
            public void onCompositionLoaded(@NonNull LottieComposition composition) {
                animationView.setComposition(composition);
                animationView.playAnimation();
            }
        });


    }

    /**
     * NORMAL_VIDEO only. The duration argument goes to the radius animation only; progressAnimator
     * keeps ValueAnimator's default duration, and each tick writes its 0 to 1 value into the
     * child's progress.
     */
    public void startProgressAnimation(int duration) {
        if (shutterType != ShutterType.NORMAL_VIDEO) {
            return;
        }
        playAnimation(fullMode? R.raw.camera_full:R.raw.camera, new CompositionCallback() {
            @Override
            public void onCompositionLoaded(@NonNull LottieComposition composition) {
                animationView.setComposition(composition);
            }
        });
        animationView.setRepeatCount(0);
        animationView.setProgress(0f);
        animationView.setSpeed(1);
        progressAnimator = ValueAnimator.ofFloat(0f, 1f);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animationView.setProgress((Float) animation.getAnimatedValue());
            }
        });
        animateRadius(duration, 0);
        progressAnimator.start();
    }

    /**
     * reverse plays the autosave composition backward from progress 0; otherwise forward from 1.
     */
    public void playAutosaveAnim(final boolean reverse) {
        if (shutterType != ShutterType.NORMAL_VIDEO) {
            return;
        }
        animationView.setRepeatCount(0);
        playAnimation(fullMode?R.raw.autosave_full:R.raw.autosave, new CompositionCallback() {
            @Override
            public void onCompositionLoaded(@NonNull LottieComposition composition) {
                animationView.setComposition(composition);
                animationView.setProgress(reverse ? 0f : 1f);
                animationView.setSpeed(reverse ? -1f : 1f);
                animationView.playAnimation();
            }
        });

    }

    /**
     * Stops the progress drive and hides the fill circle, subject to resetRadius's own condition.
     */
    public void cancelProgressAnimation() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        resetRadius();

    }


    /**
     * After 1 s, and only if the button is still in GIF mode, loads the GIF composition at frame 0
     * without playing it.
     */
    private void scheduleGifReset() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shutterType == ShutterType.GIF) {
                    playAnimation(R.raw.gif, new CompositionCallback() {
                        @Override
                        public void onCompositionLoaded(@NonNull LottieComposition composition) {
                            animationView.setComposition(composition);
                            animationView.setSpeed(1f);
                            animationView.setProgress(0f);
                        }
                    });
                }
            }
        }, 1000);
    }

    /**
     * With ensureBtnAlive set, nothing happens while isVideoIdle is true.
     */
    public void playVideoStartAnim(boolean ensureBtnAlive) {
        if (ensureBtnAlive) {
            if (isVideoIdle()) {
                return;
            }
        }
        if (shutterType != ShutterType.NORMAL_VIDEO) {
            return;
        }
        playAnimation(fullMode?R.raw.camera_to_video_full:R.raw.camera_to_video, new CompositionCallback() {
            @Override
            public void onCompositionLoaded(@NonNull LottieComposition composition) {
                animationView.setComposition(composition);
                animationView.setRepeatCount(0);
                animationView.setSpeed(1f);
                animationView.setProgress(0f);
            }
        });
    }

    /**
     * NORMAL_VIDEO loads camera_to_video, and BLINK loads video_to_gif only when no recording is
     * marked. GIF leaves resId at 0, so nothing loads.
     */
    public void resetVideoAnim(boolean ensureBtnAlive) {
        if (ensureBtnAlive) {
            if (isVideoIdle()) {
                return;
            }
        }
        int resId = 0;
        if (shutterType == ShutterType.NORMAL_VIDEO) {
            resId = fullMode?R.raw.camera_to_video_full:R.raw.camera_to_video;
        } else if (shutterType == ShutterType.BLINK && !recording) {
            resId = R.raw.video_to_gif;
        }
        if (resId > 0) {
            playAnimation(resId, new CompositionCallback() {
                @Override
                public void onCompositionLoaded(@NonNull LottieComposition composition) {
                    animationView.setComposition(composition);
                    animationView.setRepeatCount(0);
                    animationView.setProgress(0f);
                    animationView.setSpeed(1f);
                }
            });

        }
    }

    /**
     * A paused recording resumes instead of restarting. A fresh one drives the child's progress
     * from 0 to 1 over duration, after delay, and grows the radius on the same timing.
     */
    public void playVideoRecordAnim(int duration, int delay) {
        if (videoPaused) {
            resumeVideoAnimation();
            return;
        }
        playAnimation(R.raw.video, new CompositionCallback() {
            @Override
            public void onCompositionLoaded(@NonNull LottieComposition composition) {
                animationView.setComposition(composition);
                animationView.setRepeatCount(0);
                animationView.setProgress(0f);
                animationView.setSpeed(1f);
            }
        });
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animationView.setProgress((float) animation.getAnimatedValue());
            }
        });
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.start();
        animateRadius(duration, delay);
    }

    /**
     * Plays video_pause backward from 0. videoPaused sends the next playVideoRecordAnim call to
     * resumeVideoAnimation.
     */
    public void pauseVideoAnimation() {
        animationView.cancelAnimation();
        animationView.setRepeatCount(0);
        videoPaused = true;
        playAnimation(R.raw.video_pause, new CompositionCallback() {
            @Override
            public void onCompositionLoaded(@NonNull LottieComposition composition) {
                animationView.setComposition(composition);
                animationView.setProgress(0f);
                animationView.setSpeed(-1f);
                animationView.playAnimation();
            }
        });

    }

    /**
     * Plays the same composition forward to leave the paused state.
     */
    private void resumeVideoAnimation() {
        animationView.cancelAnimation();
        animationView.setRepeatCount(0);
        videoPaused = false;

        playAnimation(R.raw.video_pause, new CompositionCallback() {
            @Override
            public void onCompositionLoaded(@NonNull LottieComposition composition) {
                animationView.setComposition(composition);
                animationView.setProgress(0f);
                animationView.setSpeed(1f);
                animationView.playAnimation();
            }
        });
    }

    /**
     * Shrinks the radius from buttonSize/2 to 27.5dp over 100 ms. shrinkRect is inset by half the
     * stroke plus the shrink, so a 100dp button's ring moves in by up to 22.5dp. When the shrink
     * ends, the loading animation starts. Presses stay disabled until restoreButton.
     */
    public void shrinkButton() {
        radiusBeforeShrink = currentRadius;
        shrinking = true;
        float strokekWidth = defaultStrokeWidth / 2f;
        final float startRadius = buttonSize / 2f;
        shrinkAnimator = ObjectAnimator.ofFloat(startRadius, ViewUtils.dpToPx(55) / 2f);
        shrinkAnimator.setDuration(100);
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                currentRadius = (float) animator.getAnimatedValue();
                float offset = startRadius - currentRadius;
                arcOffset = (int) (animator.getAnimatedFraction() * 90);
                arcAlpha = (int) (255 - animator.getAnimatedFraction()*255);
                shrinkRect = new RectF(strokekWidth + offset, strokekWidth + offset, buttonSize - strokekWidth - offset, buttonSize - strokekWidth - offset);
                invalidate();

            }
        });
        shrinkAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                playLoadIn();
            }
        });
        shrinkAnimator.start();
        setUpClickAble(false);
    }

    /**
     * BLINK only. Listeners are removed before cancel because cancel fires onAnimationEnd, which
     * would otherwise start the loading animation.
     */
    public void restoreButton() {
        if(shutterType != ShutterType.BLINK) {
            return;
        }
        if(shrinkAnimator != null) {
            shrinkAnimator.removeAllListeners();
            shrinkAnimator.cancel();
        }
        animationView.resumeAnimation();
        playAnimation(R.raw.video_pause, new CompositionCallback() {
            @Override
            public void onCompositionLoaded(@NonNull LottieComposition composition) {
                animationView.setComposition(composition);
                animationView.setRepeatCount(0);
                animationView.setProgress(0f);

            }
        });
        currentRadius = radiusBeforeShrink;
        shrinking = false;
        arcOffset = 0;
        arcPaint.setAlpha(255);
        arcAlpha = 255;
        invalidate();
        setUpClickAble(true);
    }

    /**
     * The end listener goes on the view at once. When the next animation run ends, it removes
     * itself and switches to load_loop, repeating with a count of -1.
     */
    private void playLoadIn() {
        animationView.cancelAnimation();
        animationView.setRepeatCount(0);
        animationView.setSpeed(1.0f);
        playAnimation(R.raw.load_in_1, new CompositionCallback() {
            @Override
            public void onCompositionLoaded(@NonNull LottieComposition composition) {
                animationView.setComposition(composition);
                animationView.playAnimation();
            }
        });
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationView.setRepeatCount(-1);
                animationView.removeAnimatorListener(this);
                playAnimation(R.raw.load_loop, new CompositionCallback() {
                    @Override
                    public void onCompositionLoaded(@NonNull LottieComposition composition) {
                        animationView.setComposition(composition);
                        animationView.playAnimation();
                    }
                });
            }
        });
    }

    /**
     * beginLoading and endLoading pair up. BLINK uses the shrink and restore path; the other modes
     * run the loading animation, then pause it and re-enable presses.
     */
    public void beginLoading() {
        if(shutterType == ShutterType.BLINK) {
            shrinkButton();
        } else {
            playLoadIn();
            setUpClickAble(false);
        }

    }

    public void endLoading() {
        if(shutterType == ShutterType.BLINK) {
            restoreButton();
        } else {
            animationView.pauseAnimation();
            setUpClickAble(true);
        }

    }

    /**
     * Animates the scale from 1 (full size) to 0 (compact) over 300 ms. The button_scale animation
     * plays forward only when isVideoIdle is true.
     */
    public void animateScaleUp() {
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                applyScale(value);
            }
        });
        animator.start();
        if (isVideoIdle()) {
            animationView.setRepeatCount(0);
            playAnimation(R.raw.button_scale, new CompositionCallback() {
                @Override
                public void onCompositionLoaded(@NonNull LottieComposition composition) {
                    animationView.setComposition(composition);
                    animationView.setProgress(0f);
                    animationView.setSpeed(1f);
                    animationView.playAnimation();
                }
            });
        }
    }

    /**
     * True only in NORMAL_VIDEO, full mode, with no recording running.
     */
    public boolean isVideoIdle() {
        return (shutterType == ShutterType.NORMAL_VIDEO) && fullMode && !gifRecording;
    }

    /**
     * Not recording: scale 0 gives factor 0.625, so a 100dp button becomes 62.5dp, and scale 1
     * gives full size. The parent's layout params must be MarginLayoutParams. The bottom margin
     * moves from startMargin to baseBottomMargin, and the side margins from 5dp to 5 + (43.5 − 3)
     * = 45.5dp at scale 1. The stroke width moves between the thin and the default widths. The
     * child scale keeps the factor at 0.625 or above, which matters only while recording, where it
     * can drop to 0.525, and fits the composition's width to innerSize.
     */
    private void applyScale(@FloatRange float scale) {
        float fullFactor = recording?0.525f:0.625f;
        float factor = fullFactor + (1f - fullFactor) * scale;
           int size = (int)(buttonSize * factor);
           ViewGroup.MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();
           marginLayoutParams.height = size;
           marginLayoutParams.width = size;
           int startMargin = recording?10:3;
           float marginOffset = (baseBottomMargin - startMargin) * scale;
           marginLayoutParams.bottomMargin = DimenUtils.dpToPx(startMargin + marginOffset);
           float sideMargin = marginOffset + 5f;
           marginLayoutParams.topMargin = DimenUtils.dpToPx(sideMargin);
           marginLayoutParams.leftMargin = DimenUtils.dpToPx(sideMargin);
           marginLayoutParams.rightMargin = DimenUtils.dpToPx(sideMargin);
           setLayoutParams(marginLayoutParams);
           mStrokeWidth = (defaultStrokeWidth - thinStrokeWidth) * scale + thinStrokeWidth;
           arcPaint.setStrokeWidth(mStrokeWidth);
           factor = factor < 0.625f?0.625f:factor;
           LottieComposition composition = animationView.getComposition();
           if(composition != null) {
               int imageSize = composition.getBounds().width();
               float animScale = factor * innerSize/imageSize;
               animationView.setScale(animScale);
           }



    }

    /**
     * The reverse of animateScaleUp: 0 to 1 over 300 ms, with button_scale played backward when
     * isVideoIdle is true.
     */
    public void animateScaleDown() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                applyScale(value);
            }
        });
        animator.start();
        if (isVideoIdle()) {
            animationView.setRepeatCount(0);
            playAnimation(R.raw.button_scale, new CompositionCallback() {
                @Override
                public void onCompositionLoaded(@NonNull LottieComposition composition) {
                    animationView.setComposition(composition);
                    animationView.setProgress(0f);
                    animationView.setSpeed(-1f);
                    animationView.playAnimation();
                }
            });
        }
    }

    /**
     * Every composition change goes through here. Each callback runs whenever
     * ShutterResourceLoader delivers the composition, so settings made on the view right after
     * this call can come before it.
     */
    private void playAnimation(@RawRes int resId, CompositionCallback callback) {
        ShutterResourceLoader.INSTANCE.playAnimation(resId, callback);
    }

    /**
     * A dp value used by applyScale for the full-scale bottom margin. It is public, static and
     * mutable, so it is shared by every instance.
     */
    public static float baseBottomMargin = 43.5f;

    /**
     * The values 1, 2 and 4 are distinct and each fits in 16 bits, which playTypeAnimation needs
     * when it packs two of them into one int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShutterType {
        int BLINK = 1;
        int NORMAL_VIDEO = 2;
        int GIF = 4;


    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SCALE {
    }
}
