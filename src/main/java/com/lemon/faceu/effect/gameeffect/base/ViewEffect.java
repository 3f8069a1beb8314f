/*
 * Effect view that forwards lifecycle calls and getView to one optional EffectChild. With no
 * child, lifecycle calls stop after BaseEffect's empty hook and getView returns null.
 */
package com.lemon.faceu.effect.gameeffect.base;

import android.view.View;

public class ViewEffect extends BaseEffect implements EffectView {
    private EffectChild child;

    public ViewEffect(EffectChild child) {
        setChild(child);
    }

    /**
     * Replacing the child does not stop the old one or start the new one.
     */
    @Override
    public void setChild(EffectChild child) {
        this.child = child;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null == child) {
            return;
        }
        child.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null == child) {
            return;
        }
        child.onStop();

    }

    @Override
    public View getView() {
        if (null == child) {
            return null;
        }
        return child.getView();
    }

}
