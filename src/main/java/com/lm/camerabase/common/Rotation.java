package com.lm.camerabase.common;

/**
 * A frame's rotation in quarter turns clockwise.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /**
     * The angle in degrees: 0, 90, 180 or 270.
     */
    public int asInt() {
        return ordinal() * 90;
    }

    /**
     * The number of quarter turns, 0 to 3.
     */
    public int getDirection() {
        return ordinal();
    }

    /**
     * The rotation for an angle in degrees; angles outside 0, 90, 180 and 270 throw.
     */
    public static Rotation fromInt(int rotation) {
        switch (rotation) {
            case 0:
                return NORMAL;
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            case 360:
                return NORMAL;
            default:
                throw new IllegalStateException(rotation + " is an unknown rotation. Needs to be either 0, 90, 180 or 270!");
        }
    }
}
