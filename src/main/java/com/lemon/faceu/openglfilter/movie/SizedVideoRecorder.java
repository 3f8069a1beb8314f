/*
 * Adds to IVideoRecorder a query for the encoded frame size in pixels.
 */
package com.lemon.faceu.openglfilter.movie;

import android.graphics.Point;

public interface SizedVideoRecorder extends IVideoRecorder {

    Point getOutputSize();
}
