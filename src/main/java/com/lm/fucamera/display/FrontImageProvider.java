package com.lm.fucamera.display;

/**
 * Frames of the front camera: drawn mirrored, like a mirror shows the user.
 */
public class FrontImageProvider extends BackImageProvider {
    @Override
    public boolean isMirrored() {
        return true;
    }
}
