/*
 * Adapts TipOverlay to the effect delegate calls: attachTo hands over the container, triggerEvent
 * shows text for a given time, detach removes the label and the container, and isReady is true
 * only between attachTo and detach.
 */
package com.lemon.faceu.effect.gameeffect.engine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lemon.faceu.effect.gameeffect.base.AbstractEffectView;
import com.lemon.faceu.effect.gameeffect.base.EffectDelegate;
import com.lemon.faceu.effect.gameeffect.base.EffectGroup;

public class TipOverlayEffect extends EffectGroup {
    /**
     * Shared by every delegate call of this effect, so the label and container persist across
     * them.
     */
    private final TipOverlay overlay = new TipOverlay();

    public TipOverlayEffect() {
        setDelegate(new EffectDelegate(new TipOverlayDelegate()));
    }

    private class TipOverlayDelegate extends AbstractEffectView {
        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void attachTo(ViewGroup viewRoot) {
            // The root is cast to FrameLayout, so attaching any other ViewGroup throws
            // ClassCastException.
            overlay.setContainer((FrameLayout) viewRoot);
        }

        @Override
        public void detach() {
            overlay.dismiss();
        }

        @Override
        public boolean isReady() {
            return overlay.isShowing();
        }

        @Override
        public void triggerEvent(String msg, long durationMs) {
            overlay.showText(msg, durationMs);
        }

        @Override
        public View getView() {
            // Null while not attached.
            return overlay.getContainer();
        }
    }
}
