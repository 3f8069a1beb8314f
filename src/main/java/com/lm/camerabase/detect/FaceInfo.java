package com.lm.camerabase.detect;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * One face's landmarks: the outline points and the dense brow (13), eye (22) and mouth (64)
 * points.
 */
public class FaceInfo {
    public PointF[] points = newPoints(106);
    public PointF[] leftBrow = newPoints(13);
    public PointF[] rightBrow = newPoints(13);
    public PointF[] leftEye = newPoints(22);
    public PointF[] rightEye = newPoints(22);
    public PointF[] mouth = newPoints(64);
    private int id = -1;
    private float yaw;
    private float pitch;
    private float roll;
    private float eyeDist;
    private int faceDirection;
    private final Rect rect = new Rect();

    public PointF[] getPoints() {
        return points;
    }

    /** Clears what the setters below hold; the points are left as they are. */
    public void reset() {
        id = -1;
        yaw = 0;
        pitch = 0;
        roll = 0;
        eyeDist = 0;
        faceDirection = 0;
        rect.setEmpty();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPose(float yaw, float pitch, float roll) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

    public void setEyeDist(float eyeDist) {
        this.eyeDist = eyeDist;
    }

    public void setRect(int left, int top, int right, int bottom) {
        rect.set(left, top, right, bottom);
    }

    public void setFaceDirection(int faceDirection) {
        this.faceDirection = faceDirection;
    }

    public int getFaceId() {
        return id;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    public int getFaceDirection() {
        return faceDirection;
    }

    public Rect getRect() {
        return rect;
    }

    void copyTo(FaceInfo target) {
        copy(points, target.points);
        copy(leftBrow, target.leftBrow);
        copy(rightBrow, target.rightBrow);
        copy(leftEye, target.leftEye);
        copy(rightEye, target.rightEye);
        copy(mouth, target.mouth);
        target.id = id;
        target.setPose(yaw, pitch, roll);
        target.eyeDist = eyeDist;
        target.faceDirection = faceDirection;
        target.rect.set(rect);
    }

    private static void copy(PointF[] from, PointF[] to) {
        for (int i = 0; i < Math.min(from.length, to.length); i++) {
            to[i].set(from[i]);
        }
    }

    private static PointF[] newPoints(int count) {
        PointF[] result = new PointF[count];
        for (int i = 0; i < count; i++) {
            result[i] = new PointF();
        }
        return result;
    }
}
