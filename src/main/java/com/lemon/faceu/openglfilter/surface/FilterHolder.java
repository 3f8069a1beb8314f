/*
 * Holds one BaseFilter, initialising it on construction and on each swap, where the old filter is
 * destroyed first, and forwards size changes and draws to it.
 */
package com.lemon.faceu.openglfilter.surface;

import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;

import java.nio.FloatBuffer;

public class FilterHolder {
    private BaseFilter filter;

    public FilterHolder(BaseFilter filter) {
        this.filter = filter;
        this.filter.init();
    }

    public void onOutputSizeChanged(int width, int height) {
        filter.onOutputSizeChanged(width, height);
    }

    /**
     * After this the held filter is null, so onOutputSizeChanged, setFilter and drawFrame must not
     * follow it.
     */
    public void releaseFilter(boolean destroyFilter) {
        if (filter != null) {

            if (destroyFilter) {
                filter.destroy();
            }

            filter = null;
        }
    }

    public void setFilter(BaseFilter filter) {
        this.filter.destroy();
        this.filter = filter;
        this.filter.init();
    }

    public void drawFrame(final int texture, FloatBuffer gLCubeBuffer, FloatBuffer gLTextureBuffer) {
        filter.onDraw(texture, gLCubeBuffer, gLTextureBuffer);
    }
}
