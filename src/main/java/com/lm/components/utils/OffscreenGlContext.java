/*
 * Sets up an OpenGL ES 2.0 EGL context with a pbuffer surface for rendering without a window.
 * create must run first: it picks an RGBA8888 config with no depth or stencil, creates a
 * width×height pbuffer and the context, and makes them current on the calling thread. getGL then
 * returns the GL10 of that context, and destroy unbinds and releases everything on the same
 * thread.
 */
package com.lm.components.utils;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

class OffscreenGlContext {

    private EGLConfig config;
    private EGLDisplay display;
    private EGL10 egl;
    private EGLContext eglContext;
    private EGLSurface surface;
    private GL10 gl;
    /**
     * Never reassigned in this class, so the created context shares no objects with any other
     * context.
     */
    private EGLContext sharedContext = EGL10.EGL_NO_CONTEXT;

    public OffscreenGlContext create(int width, int height) {
        // 指定configuration属性，采用默认即可
        int[] attr = new int[]{
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE
        };

        // 1.创建egl
        egl = (EGL10) EGLContext.getEGL();

        // 2.创建display
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        // 3.初始化
        int[] version = new int[2];
        // version receives the EGL major and minor numbers, which are not read afterwards.
        egl.eglInitialize(display, version);

        // 4.根据attrs，配置Configuration
        int[] numConfig = new int[1];
        // The first call passes no array and only counts the matching configs; the second sizes
        // the array to that count and fills it, and the first entry is used.
        egl.eglChooseConfig(display, attr, null, 0, numConfig);
        EGLConfig[] configs = new EGLConfig[numConfig[0]];
        egl.eglChooseConfig(display, attr, configs, numConfig[0], numConfig);
        config = configs[0];

        // 5.创建Surface 由于只离屏渲染，构造一个pbuffer surface即可
        int[] surfaceAttrs = new int[]{
                EGL10.EGL_WIDTH, width,
                EGL10.EGL_HEIGHT, height,
                EGL10.EGL_NONE
        };
        surface = egl.eglCreatePbufferSurface(display, config, surfaceAttrs);

        // 6.创建context
        int contextAttrs[] = new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
        };
        eglContext = egl.eglCreateContext(display, config, sharedContext, contextAttrs);

        // 7.绑定至当前线程
        egl.eglMakeCurrent(display, surface, surface, eglContext);
        gl = (GL10) eglContext.getGL();
        return this;
    }

    /**
     * Returns null before create has run.
     */
    public GL10 getGL() {
        return gl;
    }

    public void destroy() {
        // The context and surface are first unbound from the calling thread, since EGL defers
        // freeing objects that are still current.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, eglContext);
        egl.eglTerminate(display);
    }
}
