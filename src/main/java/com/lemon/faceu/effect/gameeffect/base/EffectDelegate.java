/*
 * Forwards lifecycle, view access, attachment, readiness and events to a wrapped EffectView2, so
 * that a view can sit in an effect container as its delegate. While the wrapped view is null,
 * every call does nothing, getView returns null and isReady returns false.
 */
package com.lemon.faceu.effect.gameeffect.base;

import android.view.View;
import android.view.ViewGroup;

public class EffectDelegate extends BaseEffect implements FaceStyleItemView {
    private EffectView2 delegate;

    public EffectDelegate(EffectView2 delegate) {
        setDelegate(delegate);
    }

    /**
     * Swapping the wrapped view neither stops the old one nor starts the new one, so the caller
     * must do that if it is needed.
     */
    public void setDelegate(EffectView2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onStart() {
        // BaseEffect's hook runs first, even when there is no wrapped view to forward to.
        super.onStart();

        if (null == delegate) {
            return;
        }
        delegate.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (null == delegate) {
            return;
        }
        delegate.onStop();

    }

    @Override
    public View getView() {
        if (null == delegate) {
            return null;
        }
        return delegate.getView();
    }

    @Override
    public void attachTo(ViewGroup root) {
        if (null == delegate) {
            return;
        }
        delegate.attachTo(root);
    }

    @Override
    public void detach() {
        if (null == delegate) {
            return;
        }
        delegate.detach();
    }

    @Override
    public boolean isReady() {
        if (null == delegate) {
            return false;
        }
        return delegate.isReady();
    }

    @Override
    public void triggerEvent(String name, long value) {
        if (null == delegate) {
            return;
        }
        delegate.triggerEvent(name, value);
    }


}
