package com.lemon.faceu.plugin.camera.misc;

/**
 * A preview size and frame rate the camera is opened with: full screen (16:9) or wide screen
 * (4:3), each in a normal and an HD size.
 */
public class CameraConfig {
    public static final CameraConfig FullScreen = new CameraConfig(1280, 720, 30);
    public static final CameraConfig HD_FullScreen = new CameraConfig(1920, 1080, 30);
    public static final CameraConfig WideScreen = new CameraConfig(640, 480, 30);
    public static final CameraConfig HD_WideScreen = new CameraConfig(1280, 960, 30);

    private final int width;
    private final int height;
    private final int frameRate;

    public CameraConfig(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }
}
