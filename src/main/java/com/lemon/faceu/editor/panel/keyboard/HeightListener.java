package com.lemon.faceu.editor.panel.keyboard;

/**
 * Told the keyboard height (0 while it is closed) and the height of the screen left above it.
 */
public interface HeightListener {
    void onHeightChanged(int height, int visibilityHeight);
}
