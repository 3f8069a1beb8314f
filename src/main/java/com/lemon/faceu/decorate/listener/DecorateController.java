/*
 * Declares the calls through which a decoration component is attached to an activity's view tree,
 * given share info or a bitmap to apply, given an unlock popup callback, shown or hidden, enabled,
 * and destroyed.
 */
package com.lemon.faceu.decorate.listener;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.lemon.faceu.effect.share.ShareInfo;
import com.lemon.faceu.effect.ui.UnlockPopupCallback;

public interface DecorateController {

    void attachTo(Activity activity, ViewGroup rootView);

    void applyTo(ShareInfo shareInfo, Activity activity);

    void applyBitmap(ShareInfo shareInfo, int cnt, Bitmap bmp);

    void setEffect(UnlockPopupCallback unlockPopupCallback);

    void show();

    void hide();

    boolean isShowing();

    void enable();

    boolean isEnabled();

    void performDestroy();
}
