package com.lemon.faceu.plugin.camera.toucheffect;

import android.view.MotionEvent;

import java.util.LinkedList;

/**
 * Holds the live touch points for one gesture. Action types are 0 for a new point, 1 for moved, 2
 * for released and 3 for still pressed.
 */
class TouchPointTracker {
    private LinkedList<TouchPoint> touchPoints;
    //touch event count
    private int pointerCount;
    //the unique id of touch events
    private int[] pointerIds;
    //add move down up methods
    private int[] actionTypes;
    //x coordinate of touch events
    private float[] xs;
    //y coordinate of touch events
    private float[] ys;
    //pressure of touch events
    private float[] pressures;
    //size of touch events
    private float[] sizes;
    //time stamp of the event
    private long elapsedTime;

    private long startTime;

    TouchPointTracker() {
        this.touchPoints = new LinkedList<>();
        startTime = System.currentTimeMillis();
    }

    //convert touch points from list to array
    boolean fillArrays(int upHeight) {
        // With no points it returns false, and the caller then dispatches nothing.
        if (getPointerCount() <= 0) {
            return false;
        }
        pointerCount = getPointerCount();
        // The arrays are reallocated only when the point count changes. Otherwise the same arrays
        // are overwritten in place.
        if (pointerIds == null || pointerIds.length != pointerCount) {
            pointerIds = new int[pointerCount];
            actionTypes = new int[pointerCount];
            xs = new float[pointerCount];
            ys = new float[pointerCount];
            pressures = new float[pointerCount];
            sizes = new float[pointerCount];
        }

        for (int i = 0; i < touchPoints.size(); i++) {
            TouchPoint touchPoint = touchPoints.get(i);
            pointerIds[i] = touchPoint.id;
            actionTypes[i] = touchPoint.actionType;
            xs[i] = touchPoint.x;
            // Example: with upHeight 120, a touch at y 40 is reported as 160.
            ys[i] = touchPoint.y + upHeight;
            pressures[i] = touchPoint.pressure;
            sizes[i] = touchPoint.size;
        }
        elapsedTime = System.currentTimeMillis() - startTime;
        return true;
    }

    //add a touch point
    void addPoint(TouchPoint point) {
        // Every mutation first clears the previous round. It drops a released point and resets
        // every other point to 3, so types 0, 1 and 2 last for exactly one dispatch.
        removeReleasedPoints();
        touchPoints.add(point);
    }

    //mark the touch point with id as waiting to be released
    void markPointerUp(int pointerId) {
        removeReleasedPoints();
        for (TouchPoint touchPoint : touchPoints) {
            if (touchPoint.id == pointerId) {
                // 2: released
                touchPoint.actionType = 2;
                break;
            }
        }
    }

    //update positPion of touch points that are moved
    void updatePoints(MotionEvent event) {
        removeReleasedPoints();
        int pointerCount1 = event.getPointerCount();
        for (int i = 0; i < pointerCount1; i++) {
            int id = event.getPointerId(i);
            for (TouchPoint point : touchPoints) {
                if (id == point.id) {
                    // A pointer whose position has not changed stays at 3. Pointers in the event
                    // that are not tracked are ignored.
                    if (event.getX(i) != point.x ||
                            event.getY(i) != point.y) {
                        // 1: moved
                        point.actionType = 1;
                        point.x = event.getX(i);
                        point.y = event.getY(i);
                    }
                }
            }
        }
    }

    //remove the touches raised
    private void removeReleasedPoints() {
        // At most one point is removed per call, the last one found marked 2. If none is marked,
        // remove(null) leaves the list as it is.
        TouchPoint touchPointToRemove = null;
        for (TouchPoint point : touchPoints) {
            if (point.actionType == 2) {
                touchPointToRemove = point;
            } else {
                // 3: still pressed
                point.actionType = 3;
            }
        }
        touchPoints.remove(touchPointToRemove);
    }

    //touch event count
    int getPointerCount() {
        return touchPoints != null ? touchPoints.size() : 0;
    }

    //the unique id of touch events
    int[] getPointerIds() {
        return pointerIds;
    }

    int[] getActionTypes() {
        return actionTypes;
    }

    float[] getXs() {
        return xs;
    }

    float[] getYs() {
        return ys;
    }

    float[] getPressures() {
        return pressures;
    }

    float[] getSizes() {
        return sizes;
    }

    long getElapsedTime() {
        return elapsedTime;
    }

    void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }
}
