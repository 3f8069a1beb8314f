package com.lm.fucamera.display;

/**
 * The capture animation's listener type (the flash shown on the preview after a front shot).
 */
public class RecordThread {
    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationUpdate(float progress);

        void onAnimationEnd();
    }
}
