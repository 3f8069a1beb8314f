/*
 * Draws a round button that plays a status sequence: a start phase, an optional spinning
 * processing phase, and an end phase that shows a success or error icon over the normal or error
 * colour. Images, colours, durations and the minimum alpha come from XML attributes, and built-in
 * drawables are decoded in onDraw when no image was set. Three ValueAnimators share one update
 * listener, which sets inset, circleAlpha or rotateAngle according to the current status. They
 * also share one end listener, which moves status on through getNextStatus, starts the next
 * animator, and finally calls the EndListener with the success flag. Touches are handled here,
 * with press alpha and a click only when the finger is lifted inside the view.
 */
package com.lemon.faceu.decorate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lemon.faceu.libdecorate.R;
import com.lm.components.log.AppLogger;
import com.lm.components.utils.BitmapUtils;

public class StatusCircleView extends View {
    /**
     * Called when the end-phase animation finishes, with the success flag at that moment.
     */
    public interface EndListener {
        void end(boolean success);
    }

    Paint fillPaint;
    Paint bitmapPaint;
    ValueAnimator startAnimator;
    ValueAnimator processAnimator;
    ValueAnimator endAnimator;

    /**
     * Cleared when the end-phase animation finishes.
     */
    private boolean running;
    /**
     * Used as both the x and the y of the centre and taken from the width, so the circle sits at
     * (width/2, width/2) and the height is never read; -1 until the first draw.
     */
    private float centerXY;
    private float radius;
    private Bitmap startBitmap;
    private Bitmap errorBitmap;
    private Bitmap successBitmap;
    private Bitmap processBitmap;
    private PaintFlagsDrawFilter drawFilter;
    private RectF imageRect;
    private EndListener statusListener;
    /**
     * Current phase; it chooses both the drawing branch in onDraw and the branch in the shared
     * update listener.
     */
    private Stuas status;

    /**
     * Pixels subtracted from radius to size the square the icon is drawn into; set by the start
     * and end animations.
     */
    private int inset;
    private int rotateAngle;
    /**
     * Alpha from 0 to 255 for the circle fill in the start and processing phases.
     */
    private int circleAlpha;

    private int normalColor;
    private int bgColor;
    private int errorColor;

    // 动画时长
    private int startDuration;
    private int endDuration;
    private int processDuration;
    // 开始动画结束后是否进入处理状态
    private boolean needProcessing;
    // 是否成功的标识位
    private boolean success;
    // 最小背景透明度
    private float minAlpha;
    /**
     * Kept in its own field because setClickable and isClickable are overridden without calling
     * View's versions.
     */
    private boolean clickable = true;
    private OnClickListener clickListener;
    /**
     * Alpha of the whole view when released; pressedAlpha is applied while a finger is down.
     */
    float normalAlpha = 1.f;
    float pressedAlpha = 0.5f;

    public StatusCircleView(Context context) {
        this(context, null);
    }

    public StatusCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint = null;
        bitmapPaint = null;
        running = false;
        centerXY = -1;
        radius = -1;
        startBitmap = null;
        errorBitmap = null;
        successBitmap = null;
        processBitmap = null;
        drawFilter = null;
        status = Stuas.start;
        inset = 0;
        circleAlpha = 255;
        // Attributes are read with defStyleAttr, and the array is recycled in finally even when a
        // read throws.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.StatusCircleView, defStyleAttr, 0);
        try {
            Drawable drawable = arr.getDrawable(R.styleable.StatusCircleView_imageStartResource);
            if (drawable != null) {
                startBitmap = BitmapUtils.drawableToBitmap(drawable);
            }
            drawable = arr.getDrawable(R.styleable.StatusCircleView_imageProccessingResource);
            if (drawable != null) {
                processBitmap = BitmapUtils.drawableToBitmap(drawable);
            }
            drawable = arr.getDrawable(R.styleable.StatusCircleView_imageEndErrorResource);
            if (drawable != null) {
                errorBitmap = BitmapUtils.drawableToBitmap(drawable);
            }
            drawable = arr.getDrawable(R.styleable.StatusCircleView_imageEndSuccessResource);
            if (drawable != null) {
                successBitmap = BitmapUtils.drawableToBitmap(drawable);
            }

            normalColor = arr.getColor(R.styleable.StatusCircleView_normalBackgroundColor, getResources().getColor(R.color.app_color));
            errorColor = arr.getColor(R.styleable.StatusCircleView_errorBackgroundColor, getResources().getColor(R.color.app_loading_error));

            // Defaults are 200 ms start, 100 ms end, 500 ms per spin turn, and minimum alpha 0.5.
            startDuration = arr.getInt(R.styleable.StatusCircleView_startDuration, 200);
            endDuration = arr.getInt(R.styleable.StatusCircleView_endDuration, 100);
            processDuration = arr.getInt(R.styleable.StatusCircleView_processDuration, 500);
            minAlpha = arr.getFloat(R.styleable.StatusCircleView_minBackgroundAlpha, 0.5f);

            // Anti-aliasing and bitmap filtering for the scaled end-phase icon.
            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        } catch (Exception e) {
            // Fields not yet read when the exception was thrown keep Java's defaults of 0, null or
            // false.
            AppLogger.logException("StatusCircleView", e);
        } finally {
            arr.recycle();
        }
        initView();
    }

    private void initView() {
        // The circle starts in the normal colour; the end listener may switch it to errorColor
        // before the end phase.
        bgColor = normalColor;
        fillPaint = new Paint();
        bitmapPaint = new Paint();
        fillPaint.setColor(bgColor);
        bitmapPaint.setColor(bgColor);
        imageRect = new RectF(0, 0, 0, 0);
        // A single value makes the animator run from 0 to 1 - minAlpha; with the default 0.5 it
        // runs from 0 to 0.5, so the update listener fades circleAlpha from 255 to 127 and grows
        // inset from 0 to radius / 2.
        startAnimator = ValueAnimator.ofFloat(1.0f - minAlpha);
        startAnimator.setDuration(startDuration);
        startAnimator.addUpdateListener(updateListener);
        startAnimator.addListener(animatorListener);
        // Runs from minAlpha up to 1, so inset = radius * (1 - value) shrinks from radius / 2 back
        // to 0 and the icon grows to full size.
        endAnimator = ValueAnimator.ofFloat(minAlpha, 1.0f);
        endAnimator.setDuration(endDuration);
        endAnimator.addUpdateListener(updateListener);
        endAnimator.addListener(animatorListener);
        // Linear from 0 to 1 and repeating without end, so its end callback, which leads on to the
        // end phase, runs only when the animator is ended or cancelled.
        processAnimator = ValueAnimator.ofFloat(1.0f);
        processAnimator.setDuration(processDuration);
        processAnimator.setInterpolator(new LinearInterpolator());
        processAnimator.setRepeatCount(ValueAnimator.INFINITE);
        processAnimator.addUpdateListener(updateListener);
        processAnimator.addListener(animatorListener);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void setClickable(boolean flag) {
        clickable = flag;
    }

    @Override
    public boolean isClickable() {
        return clickable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A disabled view still consumes touches but shows no press and fires no click.
        if (!isEnabled()) {
            return true;
        }

        if (!clickable) {
            // Returning false lets the touch go on to the parent.
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(pressedAlpha);
                break;
            // The click fires only on an ACTION_UP inside the view bounds.
            case MotionEvent.ACTION_UP:
                setAlpha(normalAlpha);
                if (clickListener != null && event.getX() >= 0 && event.getX() < getWidth()
                        && event.getY() >= 0 && event.getY() < getHeight()) {
                    clickListener.onClick(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture restores alpha without clicking.
                setAlpha(normalAlpha);
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Radius and centre are computed once, at the first draw, so later size changes are not
        // picked up.
        if (radius < 0) {
            // Integer division: a width of 101 gives radius 50.
            radius = getWidth() / 2;
            centerXY = getWidth() / 2;
        }
        if (fillPaint == null) {
            fillPaint = new Paint();
        }
        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
        }
        if (status == Stuas.start) {
            if (startBitmap == null) {
                startBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_ic_down);
            }
            // Colour and alpha are set on every draw, so circleAlpha from the start animation
            // takes effect here.
            fillPaint.setColor(bgColor);
            fillPaint.setAlpha(circleAlpha);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            canvas.drawCircle(centerXY, centerXY, radius, fillPaint);

            bitmapPaint.setStyle(Paint.Style.STROKE);
            bitmapPaint.setAntiAlias(true);
            // For example, radius 50 and inset 25 give a 50 by 50 square centred in the circle.
            int bitmapRadius = (int) ((radius - inset));
            if (imageRect == null) {
                imageRect = new RectF(centerXY - bitmapRadius, centerXY - bitmapRadius, centerXY + bitmapRadius, centerXY + bitmapRadius);
            } else {
                imageRect.set(centerXY - bitmapRadius, centerXY - bitmapRadius, centerXY + bitmapRadius, centerXY + bitmapRadius);
            }
            canvas.drawBitmap(startBitmap, null, imageRect, bitmapPaint);
        } else if (status == Stuas.processing) {
            if (processBitmap == null) {
                processBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_ic_loading);
            }
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(bgColor);
            fillPaint.setAlpha(circleAlpha);
            canvas.drawCircle(centerXY, centerXY, radius, fillPaint);
            // The canvas turns around the centre by rotateAngle, so the processing image, drawn in
            // the full circle square, appears to spin.
            canvas.rotate((float) rotateAngle, centerXY, centerXY);
            if (imageRect == null) {
                imageRect = new RectF(centerXY - radius, centerXY - radius, centerXY + radius, centerXY + radius);
            } else {
                imageRect.set(centerXY - radius, centerXY - radius, centerXY + radius, centerXY + radius);
            }
            canvas.drawBitmap(processBitmap, null, imageRect, bitmapPaint);
        } else {
            if (!success && errorBitmap == null) {
                errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_ic_again);
            }
            if (success && successBitmap == null) {
                successBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_ic_succeed);
            }
            if (drawFilter == null) {
                drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            }
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            canvas.drawCircle(centerXY, centerXY, radius, fillPaint);
            // Applies the filter flags to the scaled success or error bitmap drawn next.
            canvas.setDrawFilter(drawFilter);
            int bitmapRadius = (int) ((radius - inset));
            if (imageRect == null) {
                imageRect = new RectF(centerXY - bitmapRadius, centerXY - bitmapRadius, centerXY + bitmapRadius, centerXY + bitmapRadius);
            } else {
                imageRect.set(centerXY - bitmapRadius, centerXY - bitmapRadius, centerXY + bitmapRadius, centerXY + bitmapRadius);
            }
            if (success) {
                canvas.drawBitmap(successBitmap, null, imageRect, fillPaint);
            } else {
                canvas.drawBitmap(errorBitmap, null, imageRect, fillPaint);
            }
        }
    }

    /**
     * Shared by all three animators; the branch taken depends on status, not on which animator
     * fired.
     */
    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (status == Stuas.start) {
                float process = (float) animation.getAnimatedValue();
                fillPaint.setColor(Color.BLACK);
                float newProcess = 1.0f - process;
                int alpha = (int) (255 * newProcess);
                if (radius < 0) {
                    radius = getWidth();
                }
                circleAlpha = alpha;
                inset = (int) (radius * process);
            } else if (status == Stuas.processing) {
                float process = (float) animation.getAnimatedValue();
                // A value of 0.25 gives 90 degrees; each repeat sweeps 0 to 360.
                rotateAngle = (int) (360 * process);
            } else {
                float process = (float) animation.getAnimatedValue();
                // The value is clamped at minAlpha, so inset never goes above radius * (1 -
                // minAlpha); radius 50 and value 0.8 give an inset of 10.
                if (process < minAlpha) {
                    process = minAlpha;
                }
                fillPaint.setColor(bgColor);
                if (radius < 0) {
                    radius = getWidth();
                }
                inset = (int) (radius * (1.0f - process));
            }
            invalidate();
        }
    };

    /**
     * In the end phase it clears running and reports success; in any other phase it moves to the
     * next status and starts that phase's animator.
     */
    AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (status == Stuas.endErr || status == Stuas.endSus) {
                running = false;
                if (statusListener != null) {
                    statusListener.end(success);
                }
            } else {
                status = getNextStatus();
                if (status == Stuas.processing) {
                    if (processAnimator != null) {
                        processAnimator.start();
                    }
                } else if (status == Stuas.endErr || status == Stuas.endSus) {
                    // The colour is chosen before the end animator starts, so the whole end phase
                    // draws in it.
                    if (!success) {
                        bgColor = errorColor;
                    } else {
                        bgColor = normalColor;
                    }
                    if (endAnimator != null) {
                        endAnimator.start();
                    }
                }
            }
        }
    };

    /**
     * From start it goes to processing only when needProcessing is set; otherwise, and always from
     * processing, it goes to endSus or endErr depending on success.
     */
    private Stuas getNextStatus() {
        if (status == Stuas.start && needProcessing) {
            return Stuas.processing;
        }
        if (success) {
            return Stuas.endSus;
        }
        return Stuas.endErr;
    }

    /**
     * Registers the listener that the end listener calls when the end phase finishes.
     */
    public void setStautsLinstener(EndListener endListener) {
        statusListener = endListener;
    }

    private enum Stuas {
        start,
        processing,
        endErr,
        endSus
    }

    public void setStartInnerImageResource(int id) {
        // Replaces any start image from XML by decoding the given resource, then redraws.
        startBitmap = BitmapFactory.decodeResource(getResources(), id);
        invalidate();
    }
}
