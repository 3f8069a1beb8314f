package com.lemon.faceu.effect.gameeffect.base;

/**
 * The view part of an EffectGroup, showing one child.
 */
public interface EffectView extends Renderer {
    void setChild(EffectChild child);
}
