package com.lm.camerabase.gles;

import android.opengl.GLES20;

/**
 * The camera layer's GL calls, one place to hook them; each forwards to GLES20.
 */
public class GlWrapper {

    public static void glAttachShader(int p0, int p1) {
        GLES20.glAttachShader(p0, p1);
    }

    public static void glBindFramebuffer(int p0, int p1) {
        GLES20.glBindFramebuffer(p0, p1);
    }

    public static void glBindTexture(int p0, int p1) {
        GLES20.glBindTexture(p0, p1);
    }

    public static void glCompileShader(int p0) {
        GLES20.glCompileShader(p0);
    }

    public static int glCreateProgram() {
        return GLES20.glCreateProgram();
    }

    public static int glCreateShader(int p0) {
        return GLES20.glCreateShader(p0);
    }

    public static void glDeleteShader(int p0) {
        GLES20.glDeleteShader(p0);
    }

    public static void glDeleteTextures(int p0, int[] p1, int p2) {
        GLES20.glDeleteTextures(p0, p1, p2);
    }

    public static void glDeleteTextures(int p0, java.nio.IntBuffer p1) {
        GLES20.glDeleteTextures(p0, p1);
    }

    public static void glFramebufferTexture2D(int p0, int p1, int p2, int p3, int p4) {
        GLES20.glFramebufferTexture2D(p0, p1, p2, p3, p4);
    }

    public static void glGenTextures(int p0, int[] p1, int p2) {
        GLES20.glGenTextures(p0, p1, p2);
    }

    public static void glGenTextures(int p0, java.nio.IntBuffer p1) {
        GLES20.glGenTextures(p0, p1);
    }

    public static int glGetError() {
        return GLES20.glGetError();
    }

    public static void glGetProgramiv(int p0, int p1, int[] p2, int p3) {
        GLES20.glGetProgramiv(p0, p1, p2, p3);
    }

    public static void glGetProgramiv(int p0, int p1, java.nio.IntBuffer p2) {
        GLES20.glGetProgramiv(p0, p1, p2);
    }

    public static java.lang.String glGetProgramInfoLog(int p0) {
        return GLES20.glGetProgramInfoLog(p0);
    }

    public static void glGetShaderiv(int p0, int p1, int[] p2, int p3) {
        GLES20.glGetShaderiv(p0, p1, p2, p3);
    }

    public static void glGetShaderiv(int p0, int p1, java.nio.IntBuffer p2) {
        GLES20.glGetShaderiv(p0, p1, p2);
    }

    public static java.lang.String glGetShaderInfoLog(int p0) {
        return GLES20.glGetShaderInfoLog(p0);
    }

    public static void glLinkProgram(int p0) {
        GLES20.glLinkProgram(p0);
    }

    public static void glShaderSource(int p0, java.lang.String p1) {
        GLES20.glShaderSource(p0, p1);
    }

    public static void glTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, java.nio.Buffer p8) {
        GLES20.glTexImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8);
    }

    public static void glTexParameterf(int p0, int p1, float p2) {
        GLES20.glTexParameterf(p0, p1, p2);
    }

    public static void glTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, java.nio.Buffer p8) {
        GLES20.glTexSubImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8);
    }

    public static void glViewport(int p0, int p1, int p2, int p3) {
        GLES20.glViewport(p0, p1, p2, p3);
    }

    public static int glGetAttribLocation(int p0, java.lang.String p1) {
        return GLES20.glGetAttribLocation(p0, p1);
    }

    public static int glGetUniformLocation(int p0, java.lang.String p1) {
        return GLES20.glGetUniformLocation(p0, p1);
    }

    public static void glVertexAttribPointer(int p0, int p1, int p2, boolean p3, int p4, java.nio.Buffer p5) {
        GLES20.glVertexAttribPointer(p0, p1, p2, p3, p4, p5);
    }

    public static void glEnableVertexAttribArray(int p0) {
        GLES20.glEnableVertexAttribArray(p0);
    }

    public static void glDisableVertexAttribArray(int p0) {
        GLES20.glDisableVertexAttribArray(p0);
    }

    public static void glUseProgram(int p0) {
        GLES20.glUseProgram(p0);
    }

    public static void glUniformMatrix4fv(int p0, int p1, boolean p2, float[] p3, int p4) {
        GLES20.glUniformMatrix4fv(p0, p1, p2, p3, p4);
    }

    public static void glUniform1i(int p0, int p1) {
        GLES20.glUniform1i(p0, p1);
    }

    public static void glDrawArrays(int p0, int p1, int p2) {
        GLES20.glDrawArrays(p0, p1, p2);
    }

    public static void glDeleteProgram(int p0) {
        GLES20.glDeleteProgram(p0);
    }

    public static void glActiveTexture(int p0) {
        GLES20.glActiveTexture(p0);
    }

    public static void glFinish() {
        GLES20.glFinish();
    }

    public static void glReadPixels(int p0, int p1, int p2, int p3, int p4, int p5, java.nio.Buffer p6) {
        GLES20.glReadPixels(p0, p1, p2, p3, p4, p5, p6);
    }

    public static void glClearColor(float p0, float p1, float p2, float p3) {
        GLES20.glClearColor(p0, p1, p2, p3);
    }

    public static void glClear(int p0) {
        GLES20.glClear(p0);
    }

    public static void glUniform1f(int p0, float p1) {
        GLES20.glUniform1f(p0, p1);
    }
}
