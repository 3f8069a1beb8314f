package com.lm.fucamera.display;

/**
 * The effect listener type of the face style view.
 */
public class FaceStyleItemView {
    public interface EffectListener {
        void onEffectChanged(int faceCount);
    }
}
