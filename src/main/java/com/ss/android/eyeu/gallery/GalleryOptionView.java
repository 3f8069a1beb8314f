/*
 * Shows and hides a bottom options panel that holds two buttons over a tappable background, and
 * forwards button taps to a registered OptionClickListener. When animated, show fades the
 * background in, slides the panel up and then pops in the two buttons one after the other. hide
 * either goes straight to GONE or first fades and slides out, disabling the buttons while it does.
 * Tapping the background calls hide with animation. The annotated fields are bound in
 * onFinishInflate, so show and hide need the view to have been inflated from XML.
 */
package com.ss.android.eyeu.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ss.android.eyeu.R;

public class GalleryOptionView extends RelativeLayout {

    @BindView(R.id.panel)
    View mPanel;
    @BindView(R.id.art_effect_btn)
    View mArtEffectBtn;
    @BindView(R.id.collage_btn)
    View mCollageBtn;
    @BindView(R.id.bg)
    View mBg;

    /**
     * Optional; while it is null, button taps are ignored.
     */
    private OptionClickListener listener;

    public GalleryOptionView(Context context) {
        super(context);
    }

    public GalleryOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryOptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the annotated fields and click handlers; before this point they are null.
        ButterKnife.bind(this);
    }

    public void show(boolean withAnimation) {
        setVisibility(VISIBLE);
        mPanel.setVisibility(VISIBLE);
        if (withAnimation) {
            mBg.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            // The buttons start invisible so they do not flash at full size before the pop-in.
            // They are re-enabled because an earlier animated hide disabled them.
            mArtEffectBtn.setVisibility(INVISIBLE);
            mCollageBtn.setVisibility(INVISIBLE);
            mArtEffectBtn.setEnabled(true);
            mCollageBtn.setEnabled(true);
            final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up_quick);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Buttons pop in one after another once the panel has slid up
                    mArtEffectBtn.setScaleX(0.1f);
                    mArtEffectBtn.setScaleY(0.1f);
                    mArtEffectBtn.animate()
                            .scaleX(1f).scaleY(1f)
                            .setDuration(300)
                            .setInterpolator(new OvershootInterpolator())
                            .withStartAction(() -> mArtEffectBtn.setVisibility(VISIBLE))
                            .start();
                    // Same pop-in as the art effect button, but with a 100 ms start delay, so the
                    // second button grows 100 ms after the first. The overshoot interpolator makes
                    // each button briefly exceed full size before it settles at scale 1.
                    mCollageBtn.setScaleX(0.1f);
                    mCollageBtn.setScaleY(0.1f);
                    mCollageBtn.animate()
                            .scaleX(1f).scaleY(1f)
                            .setStartDelay(100)
                            .setDuration(300)
                            .setInterpolator(new OvershootInterpolator())
                            .withStartAction(() -> mCollageBtn.setVisibility(VISIBLE))
                            .start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            mPanel.startAnimation(animation);
        }

    }

    public void hide(boolean withAnimation) {
        if (!withAnimation) {
            setVisibility(GONE);
        } else {
            final Animation bgAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
            // Fill-after holds the background in its faded-out state until the panel animation
            // ends, so it does not jump back to full opacity in between.
            bgAnimation.setFillAfter(true);
            mBg.startAnimation(bgAnimation);
            final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down_quick);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(GONE);
                    // Clears the held fade so that the background is not stuck faded the next time
                    // the view is shown.
                    mBg.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setDuration(400);
            mPanel.startAnimation(animation);
            // Disabling both buttons right away stops taps on them while the panel is still
            // sliding out.
            mArtEffectBtn.setEnabled(false);
            mCollageBtn.setEnabled(false);
        }
    }

    public void setOnOptionClickListener(OptionClickListener listener) {
        this.listener = listener;
    }


    @OnClick(R.id.art_effect_btn)
    void onArtEffectClick() {
        if (listener != null) {
            listener.onArtEffectSelected();
        }
    }

    @OnClick(R.id.collage_btn)
    void onCollageClick() {
        if (listener != null) {
            listener.onCollageSelected();
        }
    }

    @OnClick(R.id.bg)
    void onBgClick() {
        hide(true);
    }

    public interface OptionClickListener {
        void onArtEffectSelected();

        void onCollageSelected();
    }

}
