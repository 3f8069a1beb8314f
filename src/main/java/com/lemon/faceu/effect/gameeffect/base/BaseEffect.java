/*
 * Effect node base that stores the container it is attached to. Its onStart and onStop hooks are
 * empty, and subclasses call them through super.
 */
package com.lemon.faceu.effect.gameeffect.base;

public class BaseEffect implements EffectNode {
    private EffectContainer container;

    @Override
    public void setContainer(EffectContainer container) {
        this.container = container;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
