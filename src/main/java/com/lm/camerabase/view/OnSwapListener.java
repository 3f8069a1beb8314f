package com.lm.camerabase.view;

/**
 * Told after the render surface swapped its buffers (a frame went on screen).
 */
public interface OnSwapListener {
    void onSwap();
}
