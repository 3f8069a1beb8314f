package com.lemon.faceu.plugin.camera.toucheffect;

/**
 * One finger on the preview as TouchPointTracker follows it. actionType starts as the MotionEvent
 * action it came with; the tracker sets 1 for moved, 2 for raised, 3 once the raise is sent.
 */
class TouchPoint {
    int id;
    float x;
    float y;
    float pressure;
    float size;
    int actionType;

    TouchPoint(int id, float x, float y, float pressure, float size, int actionType) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.size = size;
        this.actionType = actionType;
    }
}
