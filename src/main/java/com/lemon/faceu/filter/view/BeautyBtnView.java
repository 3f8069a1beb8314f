/*
 * Camera toolbar button for beauty, built on ImageTextBtn. init reads a stored config flag and
 * AppSettings.checkNewUser(), and show() needs both of them before it reveals the red tip dot.
 * show() and hide() switch between VISIBLE and INVISIBLE only when the state actually differs.
 * Each switch to visible reloads the light or dark icon unless setIsVisibilityChangeImage(false)
 * was called. setLightStyle swaps both the icon and the text colour for the chosen style.
 */
package com.lemon.faceu.filter.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.uimodule.view.ImageTextBtn;

public class BeautyBtnView extends ImageTextBtn {

    private boolean enabledByConfig = false;
    private boolean lightStyle;
    private boolean changeImageOnVisible = true;
    private boolean supported;

    Handler mUiHandler;

    public BeautyBtnView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BeautyBtnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        mUiHandler = new Handler(Looper.getMainLooper());
        textView.setText(mContext.getString(R.string.str_beauty_face));
        // Only a stored value of exactly 1 enables the tip; a missing key reads as 0, so the tip
        // stays off.
        enabledByConfig = 1 == KVSysConfigStorage.getInstance().getInt(20053, 0);
        redTipView.setVisibility(enabledByConfig ? View.VISIBLE : View.GONE);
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
        // Skipped when already visible, so the red tip is re-evaluated only on a real
        // hidden-to-visible change.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            if (null != redTipView) {
                redTipView.setVisibility(supported && enabledByConfig ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void hide() {
        if (getVisibility() == VISIBLE) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This also runs when an ancestor's visibility changes, because changedView may be a
        // parent; the icon follows lightStyle at that moment.
        if (visibility == VISIBLE && changeImageOnVisible) {
            setBtnImageRes(lightStyle ? R.drawable.camera_ic_beauty_w : R.drawable.camera_ic_beauty_b);
        }
    }

    public void setLightStyle(boolean lightStyle) {
        this.lightStyle = lightStyle;
        // Without iconView only the flag is stored, and the next visibility change applies it.
        if (null != iconView) {
            setBtnImageRes(lightStyle ? R.drawable.camera_ic_beauty_w : R.drawable.camera_ic_beauty_b);
            setBtnTextColor(lightStyle);
        }
    }
}
