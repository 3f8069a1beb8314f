/*
 * Static JNI bindings for pixel reads and copies through native handles. The static initializer
 * loads the native library once; when loading fails, the error is logged and libraryLoaded becomes
 * false. Callers can check that flag before using the native methods, which throw
 * UnsatisfiedLinkError when no library has been bound.
 */
package com.lemon.faceu.sdk.utils;

import android.util.Log;

import java.nio.ByteBuffer;

public class MediaGL3 {
    public static boolean libraryLoaded = true;

    static {
        try {
            System.loadLibrary("media_gl3");
        } catch (Throwable e) {
            Log.e("MediaGL3", "load libmediagl3.so failed", e);
            libraryLoaded = false;
        }
    }

    public static native int copyPixels(long handle, int pixelFormat, int pixelType, ByteBuffer pixelBuffer);

    public static native void dispatchReadPixelCmd(long handle, int pixelFormat, int pixelType);

    public static native int copyPixels2(long handle, int pixelFormat, int pixelType, ByteBuffer pixelBuffer);

    public static native void initPixelBuffers(long znativeHolders[], int pixelFormat, int pixelType);

    public static native void releasePixelBuffers(long znativeHolders[]);

}
