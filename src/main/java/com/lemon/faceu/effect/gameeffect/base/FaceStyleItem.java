package com.lemon.faceu.effect.gameeffect.base;

/**
 * Base of view effects; start and stop do nothing unless overridden.
 */
public abstract class FaceStyleItem implements Lifecycle2 {
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
