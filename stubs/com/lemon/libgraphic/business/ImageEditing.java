/* Stand-in for com.lemon.libgraphic.business.ImageEditing, the JNI wrapper of the native
 * image-editing library (libgraphic: brightness, contrast ... adjustments on a GL texture).
 * The native library is not there: strengths are kept per panel id (default 0), no texture is
 * made (editing gives -1, the "nothing edited" value its callers test for). */
package com.lemon.libgraphic.business;

import android.content.Context;

import com.lemon.libgraphic.bridging.PixelsWrap;
import com.lemon.libgraphic.objective.Picture;

import java.util.HashMap;
import java.util.Map;

public class ImageEditing {
    private final Map<Integer, Float> strengths = new HashMap<>();
    private boolean enabled = true;

    public ImageEditing(Context context) {
    }

    public float getDefaultStrength(int panelId) {
        return 0f;
    }

    public float getStrength(int panelId) {
        Float value = strengths.get(panelId);
        return value != null ? value : getDefaultStrength(panelId);
    }

    public void setStrength(int panelId, float strength) {
        strengths.put(panelId, strength);
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    public void surfaceChange(int width, int height) {
    }

    public Picture createPicture(PixelsWrap pixels) {
        return new Picture(pixels);
    }

    public int editing(boolean flag) {
        return -1;
    }

    public void destroy() {
    }
}
