package com.lemon.faceu.effect.gameeffect.base;

/**
 * The delegate part of an EffectContainer: a view effect attached to the camera screen.
 */
public interface FaceStyleItemView extends EffectNode, EffectView2 {
}
