/*
 * Draws a thin horizontal volume bar for the music stream and steps that stream's volume up or
 * down in sixteen levels. The constructor reads the current and maximum volume from AudioManager
 * and turns the volume into a level. The view width comes from onMeasure and from a one-shot
 * global layout callback, and both turn the level into a filled width. increaseVolume and
 * decreaseVolume move the level by one, write the matching volume back to the stream, and animate
 * the filled width from the old level to the new one; each width change rebuilds both rectangles
 * and redraws.
 */
package com.lemon.faceu.decorate;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lemon.faceu.uimodule.R;
import com.lm.components.utils.DimenUtils;

public class SoundControlView extends View {

    final String TAG = "SoundControlView";
    AudioManager mAudioManager;

    int currentVolume;
    int minVolume;
    int mMaxVolume;
    /**
     * Stream volume units per level, mMaxVolume / 16; for example a maximum of 15 gives 0.9375.
     */
    float volumeStep;
    /**
     * Current level from 0 to 16; 16 always means a full-width bar.
     */
    int level;
    int viewWidth;
    int progressWidth;

    Paint progressPaint;
    Paint backgroundPaint;
    RectF progressRect;
    RectF backgroundRect;
    ValueAnimator animator;
    /**
     * Height in pixels of both bars and of the measured view.
     */
    static final int barHeight = DimenUtils.dpToPx(2.0F);

    public SoundControlView(Context context) {
        this(context, null);
    }

    public SoundControlView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mAudioManager = (AudioManager) (getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        progressPaint = new Paint();
        progressPaint.setColor(ContextCompat.getColor(context, R.color.app_color));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#1B303333"));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        initVolumeInfo();
        initRectLayout();
    }

    void initVolumeInfo() {
        if (mAudioManager == null) {
            return;
        }
        try {
            mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            minVolume = 0;
            // the volume range is split into 16 levels
            volumeStep = mMaxVolume / 16.f;
            // With maximum 15 and current volume 7, 7 / 0.9375 = 7.47, which truncates to level 7.
            level = volumeToLevel(currentVolume);
        } catch (Exception e) {
            Log.e(TAG, "initInfo error: " + e);
        }
    }

    void initRectLayout() {

        getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself, so this width calculation runs only on the
                        // first layout; later width changes come through onMeasure.
                        if (getViewTreeObserver().isAlive()) {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        viewWidth = getWidth();
                        float step = viewWidth / 16.f;
                        // The cast applies to step before the multiply: on a 100 px view step 6.25
                        // becomes 6, so level 15 fills 90 px; level 16 uses viewWidth so the full
                        // bar reaches the edge.
                        progressWidth = (level == 16) ? viewWidth : (int) step * level;
                        updateRects();
                        Log.d(TAG, "initRectLayout mViewWidth = " + viewWidth + " mProgressWidth = " + progressWidth);
                    }
                });
    }

    /**
     * Rectangles are created on first use and then reset from viewWidth and progressWidth;
     * invalidate makes onDraw paint the new widths.
     */
    void updateRects() {

        if (backgroundRect == null) {
            backgroundRect = new RectF();
        }
        backgroundRect.set(0, 0, viewWidth, barHeight);

        if (progressRect == null) {
            progressRect = new RectF();
        }
        progressRect.set(0, 0, progressWidth, barHeight);

        invalidate();
    }

    /**
     * Truncates volume / volumeStep, caps the result at 16, and maps any volume at or below
     * minVolume to 0; with maximum 15, volume 15 gives 16.0, so level 16.
     */
    int volumeToLevel(int volume) {
        int tmp = (int) (volume / volumeStep);

        if (tmp >= 16) {
            return 16;
        } else if (volume <= minVolume) {
            return 0;
        }
        return tmp;
    }

    /**
     * Inverse of volumeToLevel: level times volumeStep, with any value between 0 and 1 raised to 1
     * so a nonzero level never gives silence, then truncated and clamped to minVolume..mMaxVolume;
     * with step 0.9375, level 1 gives 1 and level 8 gives 7.5, so 7.
     */
    int levelToVolume(int level) {
        float tmp = (level * volumeStep);
        tmp = (int) ((tmp > 0 && tmp < 1) ? 1 : tmp);
        if (tmp >= mMaxVolume) {
            return mMaxVolume;
        } else if (tmp <= minVolume) {
            return minVolume;
        }
        return (int) tmp;
    }

    public void increaseVolume() {

        // Already at the top, so the stream is not written and nothing animates.
        if (level == 16) {
            return;
        }

        level++;
        if (level >= 16) {
            level = 16;
        }

        // The volume is derived from the new level, not incremented, so the written value follows
        // the level grid.
        currentVolume = levelToVolume(level);
        // Flags 0 asks the system not to show its own volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);

        float step = viewWidth / 16.f;
        int curProgressWidth = (level == 16) ? viewWidth : (int) step * level;
        // The start width is computed for the previous level the same way the layout computes it,
        // so the animation starts where the bar was drawn.
        int oldProgressWidth = (int) step * (level - 1);
        animateProgress(oldProgressWidth, curProgressWidth);
        Log.d(TAG, "up mNowVolume = " + currentVolume);
    }

    public void decreaseVolume() {

        if (level == 0) {
            return;
        }

        level--;
        if (level <= 0) {
            level = 0;
        }

        currentVolume = levelToVolume(level);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);

        float step = viewWidth / 16.f;
        int curProgressWidth = (int) step * level;
        // When stepping down from level 16 the start width is the full view width, matching how
        // level 16 is drawn.
        int oldProgressWidth = (level + 1 == 16) ? viewWidth : (int) step * (level + 1);
        animateProgress(oldProgressWidth, curProgressWidth);
        Log.d(TAG, "down mNowVolume = " + currentVolume);
    }

    /**
     * Compares against the volume last read in initVolumeInfo or last written here, with minVolume
     * set to 0; volume changes made elsewhere are not seen.
     */
    public boolean isMuted() {
        return (currentVolume == minVolume);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (backgroundRect != null && backgroundPaint != null) {
            canvas.drawRect(backgroundRect, backgroundPaint);
        }

        if (progressRect != null && progressPaint != null) {
            canvas.drawRect(progressRect, progressPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec size whatever its mode, and fixes the height to barHeight.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        float step = viewWidth / 16.f;
        progressWidth = (level == 16) ? viewWidth : (int) step * level;
        updateRects();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), barHeight);
        Log.d(TAG, "onMeasure mViewWidth = " + viewWidth);

    }

    /**
     * One animator is reused: the first call builds a 100 ms int animation whose updates set
     * progressWidth and rebuild the rects; later calls cancel any running animation and retarget
     * it, so quick repeated presses restart from the old level's width.
     */
    void animateProgress(int oldWidth, int newWidth) {

        if (animator == null) {
            animator = ObjectAnimator.ofInt(oldWidth, newWidth);
            animator.setDuration(100);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressWidth = (int) animation.getAnimatedValue();
                    updateRects();
                }
            });
        } else {
            animator.cancel();
            animator.setIntValues(oldWidth, newWidth);
        }

        animator.start();
    }
}
