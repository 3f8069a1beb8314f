package com.lemon.faceu.effect.gameeffect.base;

/**
 * What an EffectView shows.
 */
public interface EffectChild extends BaseView {
}
