/*
 * Lifecycle host for one effect that exposes its recorder host, its view delegate and key
 * handling.
 */
package com.lemon.faceu.effect.gameeffect.base;

import android.view.KeyEvent;

public interface EffectContainer extends Lifecycle2 {
    RecorderHost getRecorderHost();

    FaceStyleItemView getDelegate();

    boolean onKeyDown(int keyCode, KeyEvent event);
}
