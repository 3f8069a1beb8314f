/*
 * Builds a minimal offscreen EGL setup: it initializes the default display, picks an 8-bit RGBA
 * config with no depth or stencil, makes a pbuffer surface of the requested size, and binds an ES
 * 2 context to it on the calling thread. createPbuffer must run before getGl or destroy, because
 * both use the fields it fills. destroy unbinds the context, frees the surface and the context,
 * and terminates the display.
 */
package com.lm.components.networks.utils;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

class OffscreenGl {
    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLSurface eglSurface;
    private EGLContext eglContext;
    private EGLContext noContext = EGL10.EGL_NO_CONTEXT;
    private GL10 gl;


    public OffscreenGl createPbuffer(int w, int h) {
        // 4 = EGL_OPENGL_ES2_BIT
        int[] attribList = new int[]{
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
        int[] configNums = new int[1];
        // This first call passes a null array only to learn how many configs match; the second
        // call fills an array of exactly that size.
        egl.eglChooseConfig(eglDisplay, attribList, null, 0, configNums);
        EGLConfig[] configs = new EGLConfig[configNums[0]];
        egl.eglChooseConfig(eglDisplay, attribList, configs, configNums[0], configNums);

        // The first matching config is used; with zero matches the array is empty and this read
        // throws, which GlInfo's catch turns into empty strings.
        EGLConfig config = configs[0];


        int[] surfaceAttrs = new int[]{
                EGL10.EGL_WIDTH, w,
                EGL10.EGL_HEIGHT, h,
                EGL10.EGL_NONE
        };

        eglSurface = egl.eglCreatePbufferSurface(eglDisplay, config, surfaceAttrs);

        int[] contextAttrs = new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
        };

        eglContext = egl.eglCreateContext(eglDisplay, config, noContext, contextAttrs);

        // Making the context current on this thread is what lets the GL object read below answer
        // glGetString calls.
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);

        gl = (GL10) eglContext.getGL();

        return this;
    }

    /**
     * get gl
     *
     * @return gl
     */
    public GL10 getGl() {
        return gl;
    }

    /**
     * Destroy GL
     */
    public void destroy() {
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        if (eglSurface != null) {
            egl.eglDestroySurface(eglDisplay, eglSurface);
        }
        if (eglContext != null) {
            egl.eglDestroyContext(eglDisplay, eglContext);
        }
        egl.eglTerminate(eglDisplay);
    }
}
