/*
 * A GLSurfaceView that tells an optional listener when it leaves the window.
 */
package com.lemon.faceu.decorate;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class FuFrameGLSurfaceView extends GLSurfaceView {

    private DetachedListener detachedListener;

    public FuFrameGLSurfaceView(Context context) {
        super(context);
    }

    public FuFrameGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface DetachedListener {
        void onDetached();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener runs before GLSurfaceView's own detach handling, so it can still act while
        // the surface view is fully set up.
        if (detachedListener != null) {
            detachedListener.onDetached();
        }
        super.onDetachedFromWindow();
    }

    public void setOnDetachedListener(DetachedListener listener) {
        this.detachedListener = listener;
    }

}
