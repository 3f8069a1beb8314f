package com.lemon.faceu.effect.gameeffect.base;

/**
 * A container part that draws: the recorder host and the view part.
 */
public interface Renderer extends EffectNode, BaseView {
}
