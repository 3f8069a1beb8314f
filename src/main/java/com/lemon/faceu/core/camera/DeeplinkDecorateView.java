/*
 * Adapts an UnlockShareOverlay to the DecorateController interface. attachTo creates the overlay
 * inside the given container. The forwarding methods do nothing, or return false, while no overlay
 * exists, which is the case before attachTo and after enable. applyTo needs no overlay, since it
 * calls a static helper on the overlay's companion.
 */
package com.lemon.faceu.core.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.lemon.faceu.core.deeplink.UnlockShareOverlay;
import com.lemon.faceu.decorate.listener.DecorateController;
import com.lemon.faceu.effect.share.ShareInfo;
import com.lemon.faceu.effect.ui.UnlockPopupCallback;

public class DeeplinkDecorateView implements DecorateController {

    private UnlockShareOverlay deeplinkViewHandler;

    @Override
    public void attachTo(Activity activity, ViewGroup container) {
        // Each call replaces the previous overlay reference with a new one bound to this activity
        // and container.
        deeplinkViewHandler = new UnlockShareOverlay(activity, container);
    }

    @Override
    public void applyBitmap(ShareInfo shareInfo, int index, Bitmap bitmap) {
        if (deeplinkViewHandler != null) {
            deeplinkViewHandler.showEffect(shareInfo, index, bitmap);
        }
    }

    @Override
    public void setEffect(UnlockPopupCallback effect) {
        if (deeplinkViewHandler != null) {
            deeplinkViewHandler.setListener(effect);
        }
    }

    @Override
    public boolean isShowing() {
        if (deeplinkViewHandler != null) {
            return deeplinkViewHandler.hideShareLayout();
        }
        return false;
    }

    @Override
    public void applyTo(ShareInfo shareInfo, Activity activity) {
        UnlockShareOverlay.Companion.showUnlockPopup(shareInfo, activity);
    }

    @Override
    public boolean isEnabled() {
        if (deeplinkViewHandler != null) {
            return deeplinkViewHandler.isVisible();
        }
        return false;
    }

    @Override
    public void performDestroy() {
        if (deeplinkViewHandler != null) {
            deeplinkViewHandler.performDestroy();
        }
    }

    @Override
    public void hide() {
        if (deeplinkViewHandler != null){
            deeplinkViewHandler.attachToContainer();
        }
    }

    @Override
    public void show() {
        if (deeplinkViewHandler != null){
            deeplinkViewHandler.detachFromContainer();
        }
    }

    @Override
    public void enable() {
        // Dropping the reference turns every forwarding method into a no-op until attachTo runs
        // again.
        deeplinkViewHandler = null;
    }
}
