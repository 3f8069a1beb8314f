package com.lemon.faceu.effect.gameeffect.base;

/**
 * A non-visual part of an EffectGroup, started and stopped with it.
 */
public interface EffectComponent extends EffectNode {
}
