package com.lm.fucamera.transition;

/**
 * Told when a ratio transition of the preview has finished.
 */
public interface TransitionListener {
    void onTransitionEnd();
}
