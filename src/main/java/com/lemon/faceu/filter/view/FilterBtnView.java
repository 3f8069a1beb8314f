/*
 * Camera toolbar filter button that can replace its stock icon with a remote image. On becoming
 * visible it shows the light or dark default icon; if sys_filter_board_icon_url holds a URL,
 * loadIcon fetches it through ImageCache, but only when dynamicIcon is set. The loaded bitmap is
 * copied into iconBitmap. The first time a given URL's image is shown it appears through a
 * shrink-then-grow animation, and imageShown records that this happened. handleDeeplink posts the
 * stored deeplink while a dynamic bitmap is held, then clears the stored icon config so the
 * default icon returns.
 */
package com.lemon.faceu.filter.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.events.DeeplinkEvent;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.view.ImageTextBtn;
import com.lm.components.imagecache.ImageCache;
import com.lm.components.thread.event.EventBus;

import org.jetbrains.annotations.NotNull;

public class FilterBtnView extends ImageTextBtn {

    final String TAG = "FilterButton";

    private boolean enabledByConfig = false;
    private boolean dynamicIcon = false;
    private boolean lightStyle;
    private boolean changeImageOnVisible = true;
    private boolean supported;
    private Bitmap iconBitmap;
    private String iconUrl = "";

    /**
     * The loaded bitmap is copied as immutable ARGB_8888. It is put on screen only while the
     * button is visible; otherwise onVisibilityChanged shows it later.
     */
    private ImageCache.ImageLoadListener imageLoadCallback = new ImageCache.ImageLoadListener() {
        @Override
        public void onLoaded(@NotNull String originUrl, @NotNull Bitmap sourceBitmap) {
            iconBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (iconView != null && getVisibility() == View.VISIBLE) {
                // The first display of this URL's image is animated; later loads set it directly.
                if (!imageShown) {
                    animateIconSwap();
                } else {
                    iconView.setImageBitmap(iconBitmap);
                }
            }
        }

        @Override
        public void onFailed() {
            // A failed load falls back to the default icon for the current style and leaves
            // iconBitmap untouched, which is null after loadIcon.
            if (iconView != null) {
                setBtnImageRes(lightStyle ? R.drawable.camera_ic_filter_w : R.drawable.camera_ic_filter_b);
            }
        }
    };

    /**
     * loadIcon resets this to false when a different URL is requested, and animateIconSwap sets it
     * to true when it starts.
     */
    boolean imageShown;

    Handler mUiHandler;

    public FilterBtnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    private void init(Context context) {
        mUiHandler = new Handler(Looper.getMainLooper());
        textView.setText(mContext.getString(R.string.str_normal_filter));
        // Same rule as the tip flag in init: only a stored 1 turns it on.
        enabledByConfig = 1 == KVSysConfigStorage.getInstance().getInt(20053, 0);
        redTipView.setVisibility(enabledByConfig ? VISIBLE : GONE);
        supported = AppSettings.getInstance().checkNewUser();
    }

    public void setIsVisibilityChangeImage(boolean isChange) {
        changeImageOnVisible = isChange;
    }

    public void setBtnTextVisible(boolean show) {
        if (null != textView) {
            textView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        iconView.setEnabled(enabled);
        textView.setEnabled(enabled);
    }

    public boolean isEnabledByConfig() {
        return enabledByConfig;
    }

    public void show() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            if (null != redTipView) {
                redTipView.setVisibility(supported && enabledByConfig ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void hide() {
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == VISIBLE && changeImageOnVisible) {
            // With no bitmap yet, the default icon is shown first, so the button is not blank
            // while the remote icon loads.
            if (iconBitmap == null) {
                setBtnImageRes(lightStyle ? R.drawable.camera_ic_filter_w : R.drawable.camera_ic_filter_b);
                String url = KVSysConfigStorage.getInstance().getString("sys_filter_board_icon_url", "");
                if (!TextUtils.isEmpty(url)) {
                    loadIcon(url);
                }
            } else {
                // A bitmap that was already animated is shown directly, so the swap animation
                // plays once per URL.
                if (imageShown) {
                    iconView.setImageBitmap(iconBitmap);
                } else {
                    animateIconSwap();
                }
            }
        }
    }

    private void animateIconSwap() {
        // Returns without touching imageShown when there is nothing to show.
        if (iconBitmap == null) {
            return;
        }
        setBtnImageRes(lightStyle ? R.drawable.camera_ic_filter_w : R.drawable.camera_ic_filter_b);
        // The icon shrinks from full size to zero over 250 ms, then grows back over 250 ms showing
        // iconBitmap, about 500 ms in all.
        final ValueAnimator scaleUp = ValueAnimator.ofFloat(0f, 1f);
        final ValueAnimator scaleDown = ValueAnimator.ofFloat(1f, 0f);
        scaleDown.setDuration(250);
        scaleUp.setDuration(250);
        scaleUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = animation.getAnimatedFraction();
                // The bitmap is swapped in on the first grow frames, while the icon is near zero
                // scale, so the change from default to remote image is hidden.
                if (animatedValue < 0.01f) {
                    iconView.setImageBitmap(iconBitmap);
                }
                iconView.setScaleX(animatedValue);
                iconView.setScaleY(animatedValue);
            }
        });

        scaleDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animated = animation.getAnimatedFraction();
                iconView.setScaleX(1 - animated);
                iconView.setScaleY(1 - animated);

                // The grow phase is chained from the last shrink frames (fraction above 0.99, icon
                // almost invisible) rather than from an end listener.
                if (animated > 0.99f) {
                    scaleUp.start();
                }
            }
        });

        scaleDown.start();
        // Marked as shown as soon as the animation starts, so a visibility change during it sets
        // the bitmap directly instead of animating again.
        imageShown = true;
    }

    public void setLightStyle(boolean lightStyle) {
        this.lightStyle = lightStyle;
        if (null != iconView) {
            // A loaded remote icon is kept whatever the style; only the default icon has light and
            // dark variants.
            if (iconBitmap == null) {
                setBtnImageRes(lightStyle ? R.drawable.camera_ic_filter_w : R.drawable.camera_ic_filter_b);
            } else {
                iconView.setImageBitmap(iconBitmap);
            }

            setBtnTextColor(lightStyle);
        }
    }

    public void setDynamicIcon(boolean dynamic) {
        dynamicIcon = dynamic;
        // Turning dynamic icons off drops the held bitmap and restores the default icon. Turning
        // them on does nothing until the next loadIcon.
        if (!dynamicIcon && iconBitmap != null) {
            setBtnImageRes(lightStyle ? R.drawable.camera_ic_filter_w : R.drawable.camera_ic_filter_b);
            iconBitmap = null;
        }
    }

    public void loadIcon(String url) {
        // The held bitmap is cleared first, so until the new load finishes, handleDeeplink returns
        // false and setLightStyle shows the default icon.
        iconBitmap = null;
        if (!TextUtils.isEmpty(url)) {
            // Requesting the same URL again keeps imageShown, so its image is not animated twice;
            // a new URL re-arms the animation.
            if (!url.equals(iconUrl)) {
                imageShown = false;
                iconUrl = url;
            }
            if (dynamicIcon) {
                ImageCache.INSTANCE.loadStringSized(getContext(), url, imageLoadCallback, getWidth(), getHeight());
                return;
            }
        }
        // Reached for an empty URL or when dynamic icons are off; in both cases no request is
        // made.
        setBtnImageRes(lightStyle ? R.drawable.camera_ic_filter_w : R.drawable.camera_ic_filter_b);
    }

    public boolean handleDeeplink() {
        // Needs a loaded dynamic icon and a non-empty stored deeplink. Returning true tells the
        // caller the click was consumed; false leaves normal handling to it.
        if (dynamicIcon && iconBitmap != null) {
            String parseDeeplink = KVSysConfigStorage.getInstance().getString("sys_filter_board_icon_deeplink");
            if (!TextUtils.isEmpty(parseDeeplink)) {
                Logger2.i(TAG, "onClick: handle deeplink=" + parseDeeplink);
                EventBus.getInstance().post(new DeeplinkEvent(Uri.parse(parseDeeplink)));
                resetIconConfig();
                return true;
            }
        }
        return false;
    }

    private void resetIconConfig() {
        iconBitmap = null;
        String deeplink = KVSysConfigStorage.getInstance()
                .getString("sys_filter_board_icon_deeplink", "");
        // URL and deeplink are joined and stored under sys_filter_board_icon_id, so URL "a" and
        // deeplink "b" store "ab". The URL is then emptied, so the next visibility change finds no
        // URL and keeps the default icon.
        String mergeUrl = KVSysConfigStorage.getInstance()
                .getString("sys_filter_board_icon_url", "") + deeplink;
        KVSysConfigStorage.getInstance()
                .setString("sys_filter_board_icon_id", mergeUrl);
        KVSysConfigStorage.getInstance()
                .setString("sys_filter_board_icon_url", "");
        KVSysConfigStorage.getInstance()
                .setString("sys_filter_board_icon_deeplink", "none");
        KVSysConfigStorage.getInstance()
                .setString("sys_filter_board_icon_project", "none");
        // The default icon is applied again 100 ms later through the view's own message queue.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setBtnImageRes(lightStyle ? R.drawable.camera_ic_filter_w : R.drawable.camera_ic_filter_b);
            }
        }, 100L);
    }
}
