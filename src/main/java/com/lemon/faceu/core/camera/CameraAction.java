package com.lemon.faceu.core.camera;

/**
 * What the shutter of the main camera does: NORMAL takes a photo on a tap and records while held,
 * PICTURE only takes photos (the avatar flow).
 */
public enum CameraAction {
    NORMAL,
    PICTURE
}
