/*
 * A volume overlay that slides in when the sound changes and fades out one second after the latest
 * change. Each change calls prepareShow, which cancels any pending or running fade, makes the view
 * opaque, plays the slide-in only if the overlay is not already shown, and reports it as shown.
 * The control view's volume is then changed, the icon is set from the mute state, and a fade is
 * scheduled for 1000 ms later. The end of the fade reports the overlay as hidden. Repeated changes
 * keep pushing the fade back, so two changes 500 ms apart start the fade at 1500 ms.
 */
package com.lemon.faceu.decorate;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lemon.faceu.libdecorate.R;

public class SoundControlLayout extends FrameLayout {

    public SoundControlLayout(@NonNull Context context) {
        this(context, null);
    }

    public SoundControlLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SoundControlLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the layout directly into this view, so root is this layout itself.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_sound_control, this);
        soundIcon = (ImageView) root.findViewById(R.id.iv_sound_control);
        soundControlView = (SoundControlView) root.findViewById(R.id.view_sound_control);
        // The 300 ms fade keeps its end state through fillAfter, so the overlay stays invisible
        // after fading.
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fadeout);
        fadeOutAnimation.setDuration(300);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(animationListener);
        topInAnimation = AnimationUtils.loadAnimation(context, R.anim.activity_anim_top_in);
        topInAnimation.setDuration(320);
        mUiHandler = new Handler(Looper.getMainLooper());
        // Starts fully transparent until the first prepareShow.
        setAlpha(0F);
    }

    SoundControlListener soundControlListener;
    private ImageView soundIcon;
    private SoundControlView soundControlView;

    /**
     * The animation listener is attached again here because prepareShow removes it.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            fadeOutAnimation.setAnimationListener(animationListener);
            startAnimation(fadeOutAnimation);
        }
    };

    /**
     * Set by the first prepareShow and cleared when a fade-out finishes. While set, the slide-in
     * is not replayed.
     */
    boolean outAnimStarted;

    Handler mUiHandler;
    Animation fadeOutAnimation;
    Animation topInAnimation;
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            notifyHidden();
            outAnimStarted = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public interface SoundControlListener {
        void onSoundVisibilityChanged(boolean show);
    }

    public void setISoundControl(SoundControlListener soundControlListener) {
        this.soundControlListener = soundControlListener;
    }

    /**
     * Increases the control view's volume, then picks the icon from its mute state.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onMuteClicked() {
        prepareShow();
        soundControlView.increaseVolume();
        soundIcon.setImageResource(soundControlView.isMuted() ?
                R.drawable.camera_ic_mute : R.drawable.camera_ic_sound);
        mUiHandler.postDelayed(mRunnable, 1000);
    }

    /**
     * Decreases the control view's volume, then picks the icon from its mute state.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onVolumeChanged() {
        prepareShow();
        soundControlView.decreaseVolume();
        soundIcon.setImageResource(soundControlView.isMuted() ?
                R.drawable.camera_ic_mute : R.drawable.camera_ic_sound);
        mUiHandler.postDelayed(mRunnable, 1000);
    }

    void prepareShow() {
        // The listener is removed before clearAnimation, so cancelling a running fade does not
        // report the overlay as hidden or clear the shown state.
        fadeOutAnimation.setAnimationListener(null);
        clearAnimation();
        mUiHandler.removeCallbacks(mRunnable);
        setAlpha(1F);

        if (!outAnimStarted) {
            startAnimation(topInAnimation);
            outAnimStarted = true;
        }
        notifyShown();
    }

    void notifyShown() {
        if (soundControlListener != null) {
            soundControlListener.onSoundVisibilityChanged(true);
        }
    }

    void notifyHidden() {
        if (soundControlListener != null) {
            soundControlListener.onSoundVisibilityChanged(false);
        }
    }

    /**
     * Removes any scheduled fade so it cannot run after the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mUiHandler != null) {
            mUiHandler.removeCallbacks(mRunnable);
        }
        super.onDetachedFromWindow();
    }
}
