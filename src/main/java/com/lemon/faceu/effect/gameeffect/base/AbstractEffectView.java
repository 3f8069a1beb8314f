/*
 * Abstract base that joins FaceStyleItem with the EffectView2 contract and adds no members of its
 * own.
 */
package com.lemon.faceu.effect.gameeffect.base;

public abstract class AbstractEffectView extends FaceStyleItem implements EffectView2 {
}
