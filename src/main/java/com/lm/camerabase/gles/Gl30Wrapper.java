package com.lm.camerabase.gles;

import android.annotation.TargetApi;
import android.opengl.GLES30;
import android.os.Build;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * The camera layer's GLES 3.0 calls (pixel pack buffers); each forwards to GLES30.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class Gl30Wrapper {

    public static void glGenBuffers(int n, IntBuffer buffers) {
        GLES30.glGenBuffers(n, buffers);
    }

    public static void glDeleteBuffers(int n, IntBuffer buffers) {
        GLES30.glDeleteBuffers(n, buffers);
    }

    public static void glBindBuffer(int target, int buffer) {
        GLES30.glBindBuffer(target, buffer);
    }

    public static void glBufferData(int target, int size, Buffer data, int usage) {
        GLES30.glBufferData(target, size, data, usage);
    }

    public static void glBindFramebuffer(int target, int framebuffer) {
        GLES30.glBindFramebuffer(target, framebuffer);
    }

    public static Buffer glMapBufferRange(int target, int offset, int length, int access) {
        return GLES30.glMapBufferRange(target, offset, length, access);
    }

    public static boolean glUnmapBuffer(int target) {
        return GLES30.glUnmapBuffer(target);
    }
}
