package com.lemon.faceu.effect.gameeffect.base;

/**
 * A part of an EffectContainer, told which container holds it.
 */
public interface EffectNode extends Lifecycle2 {
    void setContainer(EffectContainer container);
}
