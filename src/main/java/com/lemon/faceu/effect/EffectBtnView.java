/*
 * A camera-screen button that shows an effect icon and label, a red tip dot, a repeating shake on
 * the icon, and optionally an icon loaded from a URL. Stored integer and string values in
 * KVSysConfigStorage decide at construction whether the red tip and the shake start out needed;
 * clicking or hideEffectTip clears them and writes the change back. The shake loops:
 * shakeAnimationListener posts shakeRunnable on the main-thread handler after each run, and
 * shakeRunnable starts the same animation again, until stopShakeAnim breaks the loop. When
 * dynamicIcon is on, setIconUrl loads a bitmap through ImageCache, and iconLoadCallback stores it
 * in serverIcon. The callback then plays the icon swap animation once per URL or sets the bitmap
 * directly, and onVisibilityChanged makes the same choice again.
 */
package com.lemon.faceu.effect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.libeffect.R;
import com.lemon.faceu.uimodule.anim.AnimationLoader;
import com.lemon.faceu.uimodule.view.ImageTextBtn;
import com.lm.components.imagecache.ImageCache;

import org.jetbrains.annotations.NotNull;

/**
 * Relies on the inherited iconView, textView, redTipView and mContext and on helpers such as
 * setBtnImageRes and setRedTipVisible, none of which are declared here.
 */
public class EffectBtnView extends ImageTextBtn {
    /**
     * The caller's listener, which may be null; internalClickListener calls it before its own
     * face-tip handling.
     */
    View.OnClickListener externalClickListener;
    /**
     * True once animateIconSwap has run; setIconUrl resets it only when the URL changes, so the
     * shrink-grow swap plays once per distinct URL and later loads set the bitmap directly.
     */
    boolean iconAnimated;
    /**
     * Set from checkNewUser at construction; show() makes the red dot visible only when both this
     * and needShowEffectTip are true.
     */
    private boolean effectEnabled;
    private boolean needShowEffectTip = false;
    private boolean needShowFaceTip = false;
    private boolean dynamicIcon = false;
    private Bitmap serverIcon;
    /**
     * Starts empty, so the first non-empty URL given to setIconUrl always counts as a change and
     * resets iconAnimated.
     */
    private String iconUrl = "";
    /**
     * When false, onVisibilityChanged leaves the icon untouched.
     */
    private boolean visibilityChangeImage = true;
    private Animation shakeAnimation;
    private boolean useLightIcon;
    private boolean needShowShakeAnim;

    public EffectBtnView(@NonNull Context context) {
        this(context, null);
    }

    public EffectBtnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectBtnView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // stopShakeAnim, hide and the shake listener use this handler without null checks, so it
        // must exist before any shake starts.
        mUiHandler = new Handler(Looper.getMainLooper());
        textView.setText(mContext.getString(R.string.str_effect));
        super.setOnClickListener(internalClickListener);

        // The red tip is needed only when the value stored under 20051 is exactly 1; a missing
        // value reads as 0, which means not needed.
        needShowEffectTip = KVSysConfigStorage.getInstance().getInt(20051, 0) == 1;
        redTipView.setVisibility(needShowEffectTip ? VISIBLE : GONE);
        effectEnabled = AppSettings.getInstance().checkNewUser();

        // The face tip defaults to needed (default 1) and stops being needed once a click stores 0
        // under the same key.
        needShowFaceTip = KVSysConfigStorage.getInstance().getInt(20032, 1) == 1;
    }

    public void setIsVisibilityChangeImage(boolean isVisibilityChangeImage) {
        this.visibilityChangeImage = isVisibilityChangeImage;
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // Whatever listener a caller sets, internalClickListener stays installed, so clicks always clear
        // the face tip and the caller's listener is called from inside it.
        this.externalClickListener = l;
        super.setOnClickListener(internalClickListener);
    }

    public void setBtnTextVisible(boolean visible) {
        if (textView != null) {
            textView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void showEffectTip(boolean animated, boolean hidden) {
        if (redTipView != null) {
            needShowEffectTip = true;
            // The flag is set even when the dot stays hidden, so a later show() can still reveal
            // it; for example, (true, true) keeps the dot hidden but records the need.
            setRedTipVisible(animated && !hidden);
        }
    }

    public boolean getNeedShowEffectTip() {
        return needShowEffectTip;
    }

    public boolean getNeedShowFaceTip() {
        return needShowFaceTip;
    }

    public void setNeedShowFaceTip(boolean need) {
        needShowFaceTip = need;
    }

    public void setNeedShowEffectTip(boolean need) {
        needShowEffectTip = need;
    }

    /**
     * Breaking the loop takes both steps: removing the listener stops onAnimationEnd from posting
     * another run, and removeCallbacks drops a run already queued. Callers clear the running
     * animation themselves.
     */
    private void stopShakeAnim() {
        if (shakeAnimation != null) {
            shakeAnimation.setAnimationListener(null);
        }

        mUiHandler.removeCallbacks(shakeRunnable);
    }

    public void cancelShakeAnim() {
        if (iconView == null) {
            return;
        }

        iconView.clearAnimation();
        stopShakeAnim();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        iconView.setEnabled(enabled);
        textView.setEnabled(enabled);
    }

    public void cancelFaceTipShake() {
        if (needShowFaceTip) {
            iconView.clearAnimation();
            stopShakeAnim();
        }
    }

    public void show() {
        // Acts only when the view is becoming visible, so repeated calls do not restart the shake.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            // A stored 0 under 20032 means a click already cleared the tip, so the shake is
            // skipped even if the in-memory flag is still true.
            boolean needOptStrategy = (KVSysConfigStorage.getInstance().getInt(20032, 1) == 0);

            if (needShowFaceTip && null == serverIcon && !needOptStrategy) {
                if (null == shakeAnimation) {
                    // Loaded once and reused; the listener is set again on every show because
                    // stopShakeAnim and hide set it to null.
                    shakeAnimation = AnimationLoader.loadAnimationWithListener(R.anim.anim_face_shake, 300L, shakeAnimationListener);
                }
                shakeAnimation.setAnimationListener(shakeAnimationListener);
                iconView.startAnimation(shakeAnimation);
            }

            if (redTipView != null) {
                setRedTipVisible(effectEnabled && needShowEffectTip);
            }
        }
    }

    public void hide() {
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);

            // Same teardown as cancelShakeAnim, done only while the face tip is still pending.
            if (needShowFaceTip) {
                if (null != shakeAnimation) {
                    shakeAnimation.setAnimationListener(null);
                }
                mUiHandler.removeCallbacks(shakeRunnable);
                iconView.clearAnimation();
            }
        }
    }

    public void hideEffectTip() {
        if (needShowEffectTip) {
            redTipView.setVisibility(View.GONE);
            needShowEffectTip = false;
            // Storing 0 keeps the red tip off the next time the view is built.
            KVSysConfigStorage.getInstance().setInt(20051, 0);
        }
    }

    public void restartShakeAnim() {
        // Unlike show(), this ignores needShowFaceTip and does nothing if the animation was never
        // loaded.
        boolean needOptStrategy = (KVSysConfigStorage.getInstance().getInt(20032, 1) == 0);

        if (iconView != null && shakeAnimation != null && null == serverIcon && !needOptStrategy) {
            iconView.startAnimation(shakeAnimation);
            shakeAnimation.setAnimationListener(shakeAnimationListener);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Read on every visibility change, so a URL stored from elsewhere is picked up the next
        // time the button appears.
        String iconUrl = KVSysConfigStorage.getInstance().getString("sys_effect_board_icon_url");
        if (visibility == View.VISIBLE && visibilityChangeImage) {
            // With no loaded bitmap, the themed default is shown first and a load is started if a
            // URL is stored; the load callback later puts the bitmap in.
            if (serverIcon == null) {
                setBtnImageRes((useLightIcon ? R.drawable.camera_ic_stickers_w : R.drawable.camera_ic_stickers_b));
                if (!TextUtils.isEmpty(iconUrl)) {
                    setIconUrl(iconUrl);
                }
            } else {
                // The swap already played for this URL, so the bitmap is set without animation.
                if (iconAnimated) {
                    cancelShakeAnim();
                    iconView.setImageBitmap(serverIcon);
                } else {
                    animateIconSwap();
                }
            }
        }
    }

    // Shrinks the default icon away, then grows the server icon in its place.
    private void animateIconSwap() {
        if (serverIcon == null) {
            return;
        }

        cancelShakeAnim();
        setBtnImageRes((useLightIcon ? R.drawable.camera_ic_stickers_w : R.drawable.camera_ic_stickers_b));

        // Two 250 ms phases: hide scales the icon from 1 to 0, and when its fraction passes 0.99
        // it starts show, which scales from 0 to 1.
        ValueAnimator show = ValueAnimator.ofFloat(0, 1);
        ValueAnimator hide = ValueAnimator.ofFloat(1, 0);

        hide.setDuration(250);
        show.setDuration(250);

        show.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = animation.getAnimatedFraction();
                // The bitmap changes only while show's fraction is below 0.01, so the switch
                // happens while the icon is almost zero size.
                if (animatedValue < 0.01f) {
                    iconView.setImageBitmap(serverIcon);
                }
                iconView.setScaleX(animatedValue);
                iconView.setScaleY(animatedValue);
            }
        });

        hide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = animation.getAnimatedFraction();
                iconView.setScaleX(1 - animatedValue);
                iconView.setScaleY(1 - animatedValue);

                if (animatedValue > 0.99f) {
                    show.start();
                }
            }
        });
        hide.start();
        // Set as soon as the swap starts, not when it ends, so a load or visibility change during
        // the 500 ms run takes the direct path.
        iconAnimated = true;
    }

    /**
     * 重置颜色、text、animation、图标（svg颜色、服务端图标颜色）
     */
    public void setLightTheme(boolean useLightIcon) {
        // Stored before the null check so later default-icon calls use the new theme even when
        // iconView is not ready.
        this.useLightIcon = useLightIcon;

        if (iconView == null) {
            return;
        }

        if (serverIcon == null) {
            setBtnImageRes(useLightIcon ? R.drawable.camera_ic_stickers_w : R.drawable.camera_ic_stickers_b);
        } else {
            cancelShakeAnim();
            iconView.setImageBitmap(serverIcon);
        }

        setBtnTextColor(useLightIcon);
    }

    public void setDynamicIcon(boolean dynamicIcon) {
        this.dynamicIcon = dynamicIcon;
        // Turning dynamic icons off drops any loaded bitmap and restores the default; turning them
        // on loads nothing until setIconUrl is called.
        if (!dynamicIcon && serverIcon != null) {
            setBtnImageRes((useLightIcon ? R.drawable.camera_ic_stickers_w : R.drawable.camera_ic_stickers_b));
            serverIcon = null;
        }
    }

    public void setIconUrl(String iconUrl) {
        // Cleared first, so until a new load arrives onVisibilityChanged treats the icon as not
        // loaded. An empty URL, or dynamicIcon off, falls through to the themed default.
        serverIcon = null;

        if (!TextUtils.isEmpty(iconUrl)) {
            if (!iconUrl.equals(this.iconUrl)) {
                iconAnimated = false;
                this.iconUrl = iconUrl;
            }

            // If the same URL is passed again, iconAnimated stays true, the load repeats, and the
            // callback sets the bitmap without the swap.
            if (dynamicIcon) {
                ImageCache.INSTANCE.loadStringSized(getContext(), iconUrl, iconLoadCallback, getWidth(), getHeight());
                return;
            }
        }

        setBtnImageRes((useLightIcon ? R.drawable.camera_ic_stickers_w : R.drawable.camera_ic_stickers_b));
    }

    public void clearServerIcon() {
        serverIcon = null;

        String previousUrl = KVSysConfigStorage.getInstance().getString("sys_effect_board_icon_url");
        String previousDeepLink = KVSysConfigStorage.getInstance().getString("sys_effect_board_icon_deeplink", "");
        // The cleared icon's id is the URL joined to the deep link; for example, URL "a" and deep
        // link "b" give "ab", and a missing or empty URL adds nothing.
        String newId = (TextUtils.isEmpty(previousUrl) ? "" : previousUrl) + previousDeepLink;
        KVSysConfigStorage.getInstance().setString("sys_effect_board_icon_id", newId);

        // Emptying the stored URL stops onVisibilityChanged from loading the icon again.
        KVSysConfigStorage.getInstance().setString("sys_effect_board_icon_url", "");
        KVSysConfigStorage.getInstance().setString("sys_effect_board_icon_deeplink", "none");
        KVSysConfigStorage.getInstance().setString("sys_effect_board_icon_project", "none");

        // The default icon is set 100 ms later through the view's own post queue, not right away.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setBtnImageRes((useLightIcon ? R.drawable.camera_ic_stickers_w : R.drawable.camera_ic_stickers_b));
            }
        }, 100);
    }

    public Bitmap getServerIcon() {
        return serverIcon;
    }

    public boolean getDynamicIcon() {
        return dynamicIcon;
    }

    public void setNeedShowShakeAnim(boolean needShowShakeAnim) {
        this.needShowShakeAnim = needShowShakeAnim;
    }

    public boolean getNeedShowShakeAnim() {
        return needShowShakeAnim;
    }

    View.OnClickListener internalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The caller's listener runs before the face tip is cleared, so on the first click it
            // still sees getNeedShowFaceTip() as true.
            if (externalClickListener != null) {
                externalClickListener.onClick(EffectBtnView.this);
            }

            if (needShowFaceTip) {
                stopShakeAnim();
                iconView.clearAnimation();

                needShowFaceTip = false;

                // Storing 0 also makes show() and restartShakeAnim skip the shake after the view
                // is built again.
                KVSysConfigStorage.getInstance().setInt(20032, 0);
            }
        }
    };

    Animation.AnimationListener shakeAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Each run schedules the next start 1000 ms after it ends, so shakes repeat with a
            // one-second gap until stopShakeAnim.
            mUiHandler.postDelayed(shakeRunnable, 1000);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    Runnable shakeRunnable = new Runnable() {
        @Override
        public void run() {
            if (shakeAnimation != null) {
                iconView.startAnimation(shakeAnimation);
            }
        }
    };

    Handler mUiHandler;

    private ImageCache.ImageLoadListener iconLoadCallback = new ImageCache.ImageLoadListener() {
        @Override
        public void onLoaded(@NotNull String url, @NotNull Bitmap bitmap) {
            // An ARGB_8888 immutable copy is kept even while the view is hidden, so the next
            // onVisibilityChanged(VISIBLE) can show it.
            serverIcon = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (iconView == null || getVisibility() != View.VISIBLE) {
                return;
            }

            if (!iconAnimated) {
                animateIconSwap();
            } else {
                iconView.setImageBitmap(serverIcon);
            }
        }

        @Override
        public void onFailed() {
            // On failure the themed default icon is shown; serverIcon stays null because
            // setIconUrl cleared it before the load.
            setBtnImageRes((useLightIcon ? R.drawable.camera_ic_stickers_w : R.drawable.camera_ic_stickers_b));
        }
    };
}
