/*
 * Contract for a camera preview pipeline: attaching a GL surface, feeding raw frames with
 * orientation, size and facing, preview and camera lifecycle, and setting zoom, effects, filter
 * values and detection flags by string key.
 */
package com.lemon.faceu.plugin.camera.params;

import android.opengl.GLSurfaceView;

import com.lemon.faceu.common.effectstg.EffectFilter;

public interface CameraControl {
    void setGlSurfaceView(GLSurfaceView surfaceView);
    void feedFrame(byte[] data, int orientation, int width, int height, boolean front);
    void startPreview();
    void stopPreview();
    void releaseCamera();
    void setZoom(float zoom);
    void setFilterParam(String key, String val);
    void setTimestamp(long timestamp);
    void setEffect(EffectFilter filter);
    void setFacing(int on);
    void setDetectFlags(String value);
    void setPercentage(String key, float value);
}
