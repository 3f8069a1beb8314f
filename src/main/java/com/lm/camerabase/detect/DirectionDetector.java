package com.lm.camerabase.detect;

/**
 * Tells which way the phone is held, in quarter turns (0 to 3), while started.
 */
public interface DirectionDetector {
    void start();

    void stop();

    int getDirection();
}
