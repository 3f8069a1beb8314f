/*
 * Creates a small offscreen OpenGL ES 2 context through EGL10, so GL queries can run without a
 * window. initPbufferContext must come first: it sets up the display, config, pbuffer surface and
 * context and makes them current on the calling thread. getGL then exposes that context, and
 * destroy unbinds and releases it.
 */
package com.lemon.faceu.performance;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

class GlOffscreenContext {

    private EGL10 egl;
    private EGLContext eglContext;
    private EGLConfig eglConfig;
    private EGLDisplay eglDisplay;
    private EGLSurface eglSurface;


    private GL10 gl;
    /**
     * Left as EGL_NO_CONTEXT, so the created context shares no GL objects with any other context.
     */
    private EGLContext sharedContext = EGL10.EGL_NO_CONTEXT;

    public GlOffscreenContext initPbufferContext(int width, int height) {
        int[] atts = {
                EGL10.EGL_RENDERABLE_TYPE, 4,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE
        };

        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(eglDisplay, version);
        int[] numConfigs = new int[1];
        // The first pass only counts matching configs into numConfigs, and the second fills an
        // array of that size. With zero matches, configs[0] throws, which getGlStrings catches.
        egl.eglChooseConfig(eglDisplay, atts, null, 0, numConfigs);

        EGLConfig[] configs = new EGLConfig[numConfigs[0]];
        egl.eglChooseConfig(eglDisplay, atts, configs, numConfigs[0], numConfigs);
        eglConfig = configs[0];

        int[] surfaceAttribs = {
                EGL10.EGL_WIDTH, width,
                EGL10.EGL_HEIGHT, height,
                EGL10.EGL_NONE
        };

        // The pbuffer is the only surface this context draws to; its size is just what the caller
        // passed in.
        eglSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttribs);

        int[] contextAtts = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
        };
        eglContext = egl.eglCreateContext(eglDisplay, eglConfig, sharedContext, contextAtts);
        // An EGL context is current per thread, so GL calls through gl must come from the thread
        // that ran this method.
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        gl = (GL10) eglContext.getGL();
        return this;
    }

    public GL10 getGL() {
        return gl;
    }

    public void destroy() {
        // Unbinds first, so the surface and context are no longer current when they are destroyed;
        // terminating the display afterwards releases the EGL connection.
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(eglDisplay, eglSurface);
        egl.eglDestroyContext(eglDisplay, eglContext);
        egl.eglTerminate(eglDisplay);
    }
}
