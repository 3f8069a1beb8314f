/*
 * Effect view contract covering attaching to and detaching from a parent, readiness, and named
 * events that carry a long value.
 */
package com.lemon.faceu.effect.gameeffect.base;

import android.view.ViewGroup;

public interface EffectView2 extends BaseView {
    void triggerEvent(String name, long value);

    void attachTo(ViewGroup root);

    void detach();

    boolean isReady();
}
