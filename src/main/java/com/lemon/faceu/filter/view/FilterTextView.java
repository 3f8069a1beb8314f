/*
 * Overlay that shows a filter title and subtitle, sliding in from one screen width to the left or
 * right while fading in over 200 ms, then hiding 800 ms after it started. Each showTitle call
 * stops the running animation and reschedules the hide, so quick repeated calls keep the title up.
 * hideTitle cancels the pending hide, and setIsHide makes showTitle only hide the view.
 */
package com.lemon.faceu.filter.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.faceu.filter.event.FilterSwitchEvent;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.uimodule.anim.Interpolators;
import com.lm.components.utils.DimenUtils;

public class FilterTextView extends FrameLayout {

    private Context mContext;

    private TextView titleView;
    private TextView subtitleView;
    private ImageView dividerView;

    /**
     * While true, showTitle sets the view GONE and returns without showing text.
     */
    private boolean hidden;

    private AnimatorSet animSet;
    private ObjectAnimator alphaAnimator;
    private Animation fadeOutAnimation;

    /**
     * Both texts share a 3 dp shadow with no offset; applyTextColor applies it again after
     * changing colors.
     */
    private int shadowRadius = DimenUtils.dpToPx(3);
    /**
     * Field initializers run after the FrameLayout constructor has finished, so getContext()
     * already returns the context here.
     */
    private int shadowColor = ContextCompat.getColor(getContext(), R.color.black_twenty_percent);

    public FilterTextView(Context context) {
        this(context, null);
    }

    public FilterTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_filter_title, this);
        titleView = (TextView) findViewById(R.id.tv_filter_title);
        subtitleView = (TextView) findViewById(R.id.tv_filter_subtitle);
        dividerView = (ImageView) findViewById(R.id.iv_filter_divider);

        titleView.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        subtitleView.setShadowLayer(shadowRadius, 0, 0, shadowColor);

        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        fadeOutAnimation.setDuration(200);
        // One alpha animator is reused; each new AnimatorSet plays it again from 0 to 1.
        alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        animSet = new AnimatorSet();
    }

    public void showTitle(String title, String direction, String subTitle) {
        if (hidden) {
            setVisibility(GONE);
            return;
        }

        // The divider shows only when there is a subtitle.
        if (TextUtils.isEmpty(subTitle)) {
            dividerView.setVisibility(GONE);
        } else {
            dividerView.setVisibility(VISIBLE);
        }
        titleView.setText(title);
        subtitleView.setText(subTitle);

        ObjectAnimator animator = null;
        // PRE slides in from minus one screen width and NEXT from plus one, both ending at
        // translation 0.
        if (FilterSwitchEvent.DIRECTION_PRE.equals(direction)) {
            animator = ObjectAnimator.ofFloat(this, "translationX", -com.lemon.faceu.common.util.ViewUtils.getScreenWidth(), 0);
        } else if (FilterSwitchEvent.DIRECTION_NEXT.equals(direction)) {
            animator = ObjectAnimator.ofFloat(this, "translationX", com.lemon.faceu.common.util.ViewUtils.getScreenWidth(), 0);
        }


        // Stops any fade-out and the previous set first, so a new title cuts the old animation
        // short instead of racing it.
        clearAnimation();
        animSet.cancel();
        animSet = new AnimatorSet();
        setVisibility(View.VISIBLE);
        animSet.playTogether(animator, alphaAnimator);
        animSet.setInterpolator(Interpolators.easeIn());
        animSet.setDuration(200);
        animSet.start();

        // Resets the hide timer, so the title stays up 800 ms after the latest call.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 800);
    }

    /**
     * Cancels the pending hide so it cannot fire after this direct hide.
     */
    public void hideTitle() {
        removeCallbacks(hideRunnable);
        clearAnimation();

        setVisibility(GONE);
        dividerView.setVisibility(GONE);
    }

    public void applyTextColor(int color, boolean hasDivider) {
        titleView.setTextColor(color);
        subtitleView.setTextColor(color);
        // The divider is painted with the same color as the text.
        dividerView.setBackgroundColor(color);
        titleView.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        subtitleView.setShadowLayer(shadowRadius, 0, 0, shadowColor);
    }

    public void setIsHide(boolean isHide) {
        hidden = isHide;
    }

    /**
     * Runs 800 ms after the latest showTitle, starting the fade-out and setting the view and its
     * divider GONE.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            FilterTextView.this.startAnimation(fadeOutAnimation);
            FilterTextView.this.setVisibility(View.GONE);
            dividerView.setVisibility(GONE);
        }
    };
}
