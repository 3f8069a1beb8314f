/*
 * Callback through which CameraHelper reports the preview width and height it chose.
 */
package com.ss.android.eyeu.video;

public interface PreviewSizeListener {
    void onPreviewSizeChosen(int width, int height);
}
