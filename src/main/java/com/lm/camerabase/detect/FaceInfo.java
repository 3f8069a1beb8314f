package com.lm.camerabase.detect;

import android.graphics.PointF;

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

    public PointF[] getPoints() {
        return points;
    }

    void copyTo(FaceInfo target) {
        copy(points, target.points);
        copy(leftBrow, target.leftBrow);
        copy(rightBrow, target.rightBrow);
        copy(leftEye, target.leftEye);
        copy(rightEye, target.rightEye);
        copy(mouth, target.mouth);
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
