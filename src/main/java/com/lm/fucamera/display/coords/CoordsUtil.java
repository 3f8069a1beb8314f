package com.lm.fucamera.display.coords;

import com.lm.camerabase.common.Rotation;

/**
 * Vertex coordinates of a full-surface quad (triangle strip), turned and flipped as asked.
 */
public class CoordsUtil {
    private static final float[] VERTICES = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    public static float[] getVertexCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] result = VERTICES.clone();
        int turns = rotation.getDirection();
        for (int t = 0; t < turns; t++) {
            for (int i = 0; i < result.length; i += 2) {
                float x = result[i];
                result[i] = result[i + 1];
                result[i + 1] = -x;
            }
        }
        for (int i = 0; i < result.length; i += 2) {
            if (flipHorizontal) {
                result[i] = -result[i];
            }
            if (flipVertical) {
                result[i + 1] = -result[i + 1];
            }
        }
        return result;
    }
}
