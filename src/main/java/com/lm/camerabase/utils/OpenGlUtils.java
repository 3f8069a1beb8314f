/*
 * Helpers for an OpenGL ES 2.0 renderer, with every GL call going through GlWrapper: they create
 * or refill 2D textures from bitmaps and raw buffers, compile and link shader programs, attach a
 * texture to a framebuffer, create an external OES texture and check for GLES 3.0 support. The 2D
 * texture loaders share one rule: a usedTexId of -1 asks for a new texture with linear filtering
 * and edge clamping, and any other id has its existing storage overwritten in place. Logging of
 * the current EGL context and draining of GL errors after each bind run only when
 * DebugFlags.isDebug is set. The GL helpers need a current GL context on the calling thread.
 */
package com.lm.camerabase.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.lm.camerabase.core.AppContextProvider;
import com.lm.camerabase.gles.GlWrapper;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

public class OpenGlUtils {
    // 覆盖[-1,1]的全屏四边形
    public static final float[] FULL_QUAD_VERTICES = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    /**
     * Recycles the bitmap after upload; use the three-argument form to keep it.
     */
    public static int loadTexture(final Bitmap img, final int usedTexId) {
        return loadTexture(img, usedTexId, true);
    }

    public static int loadTexture(final Bitmap img, final int usedTexId, boolean autoRecycle) {
        // A null or already recycled bitmap returns -1 without touching GL, the same value the
        // loaders treat as no texture.
        if (img == null || img.isRecycled()) {
            return -1;
        }
        int textures[] = new int[1];
        // -1 allocates a new texture sized to the bitmap; the filter and wrap parameters are set
        // once here and stay with the texture for later refills.
        if (usedTexId == -1) {
            GlWrapper.glGenTextures(1, textures, 0);
            Log.d("OpenGlUtils","glGenTextures textureId: " + textures[0]);
            logContext();
            bindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, img, 0);
        } else {
            // texSubImage2D keeps the existing storage, so the bitmap must fit inside the size the
            // texture was first given; filter and wrap settings are not set again.
            bindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, img);
            textures[0] = usedTexId;
        }
        // Recycling frees the bitmap's pixels, so the caller must not use it afterwards when
        // autoRecycle is true.
        if(autoRecycle){
            img.recycle();
        }
        return textures[0];
    }

    /**
     * One byte per pixel, so a 640x480 luminance plane needs 307200 bytes. There is no null check
     * on data here, unlike the bitmap loader; the -1 or refill rule is the same.
     */
    public static int loadLuminanceTexture(final Buffer data, final int width, final int height, final int usedTexId) {
        int textures[] = new int[1];
        if (usedTexId == -1) {
            GlWrapper.glGenTextures(1, textures, 0);
            Log.d("OpenGlUtils","glGenTextures textureId: " + textures[0]);
            logContext();
            bindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            GlWrapper.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
        } else {
            bindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GlWrapper.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
            textures[0] = usedTexId;
        }
        return textures[0];
    }

    /**
     * Two bytes per pixel (luminance then alpha), so 640x480 needs 614400 bytes; otherwise it
     * works like loadLuminanceTexture.
     */
    public static int loadLuminanceAlphaTexture(final Buffer data, final int width, final int height, final int usedTexId) {
        int textures[] = new int[1];
        if (usedTexId == -1) {
            GlWrapper.glGenTextures(1, textures, 0);
            Log.d("OpenGlUtils","glGenTextures textureId: " + textures[0]);
            logContext();
            bindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            GlWrapper.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, width, height, 0, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, data);
        } else {
            bindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GlWrapper.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, data);
            textures[0] = usedTexId;
        }
        return textures[0];
    }

    /**
     * Four bytes per pixel (RGBA), so 640x480 needs 1228800 bytes. The other rules are the same as
     * loadLuminanceTexture.
     */
    public static int loadTexture(final Buffer data, final int width, final int height, final int usedTexId) {
        int textures[] = new int[1];
        // This branch does not log the new id or the context, unlike the other buffer loaders.
        if (usedTexId == -1) {
            GlWrapper.glGenTextures(1, textures, 0);
            bindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            GlWrapper.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
        } else {
            bindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GlWrapper.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
            textures[0] = usedTexId;
        }
        return textures[0];
    }

    /**
     * Returns (shader id, empty string) on success, or (-1, compiler info log) on failure, with
     * the failed shader object deleted before returning.
     */
    public static Pair<Integer, String> compileShader(String shaderCode, int shaderType) {
        int compileSuccess[] = new int[1];
        int shader = GlWrapper.glCreateShader(shaderType);
        GlWrapper.glShaderSource(shader, shaderCode);
        GlWrapper.glCompileShader(shader);
        // GL writes 0 for a failed compile and a nonzero value for success.
        GlWrapper.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileSuccess, 0);
        if (compileSuccess[0] == 0) {
            String infoLog = GlWrapper.glGetShaderInfoLog(shader);
            Log.d("Load Shader Failed", "Compilation\n" + infoLog);
            GlWrapper.glDeleteShader(shader);
            return new Pair<>(-1, infoLog);
        }

        return new Pair<>(shader, "");
    }

    /**
     * Drops the error text, giving -1 when compiling or linking fails.
     */
    public static int loadProgram(String vertex, String fragment) {
        return createProgram(vertex, fragment).first;
    }

    /**
     * Compiles the vertex then the fragment shader, links them and returns (program id, empty
     * string) or (-1, reason); the reason is the compiler log for a shader failure but only the
     * text Linking Failed for a link failure, whose log goes to logcat instead.
     */
    public static Pair<Integer, String> createProgram(String vertex, String fragment) {
        int linkSuccess[] = new int[1];
        Pair<Integer, String> result = compileShader(vertex, GLES20.GL_VERTEX_SHADER);
        if (result.first == -1) {
            Log.d("Load Program", "Vertex Shader Failed");
            return result;
        }
        int vertexShader = result.first;
        result = compileShader(fragment, GLES20.GL_FRAGMENT_SHADER);
        if (result.first == -1) {
            Log.d("Load Program", "Fragment Shader Failed");
            // The vertex shader already compiled, so it is deleted here instead of being left
            // behind.
            GlWrapper.glDeleteShader(vertexShader);
            return result;
        }
        int fragmentShader = result.first;

        int program = GlWrapper.glCreateProgram();
        GlWrapper.glAttachShader(program, vertexShader);
        GlWrapper.glAttachShader(program, fragmentShader);
        GlWrapper.glLinkProgram(program);
        GlWrapper.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkSuccess, 0);
        if (linkSuccess[0] <= 0) {
            Log.d("Load Program", "Linking Failed" + ", info: " + GlWrapper.glGetProgramInfoLog(program));
            GlWrapper.glDeleteProgram(program);
            GlWrapper.glDeleteShader(vertexShader);
            GlWrapper.glDeleteShader(fragmentShader);
            return new Pair<>(-1, "Linking Failed");
        }

        // Deleting attached shaders only marks them; GL frees them once the program is deleted, so
        // the linked program keeps working.
        GlWrapper.glDeleteShader(vertexShader);
        GlWrapper.glDeleteShader(fragmentShader);

        return new Pair(program, "");
    }

    /**
     * Euclidean distance, squared in float before the double square root: (0,0) to (3,4) gives 5.
     */
    public static double distance(float x1, float y1, float x2, float y2) {
        final float x = x1 - x2;
        final float y = y1 - y2;
        return Math.sqrt(x * x + y * y);
    }

    /**
     * -1 is the no-texture value returned by the loaders, so it is skipped instead of being passed
     * to glDeleteTextures.
     */
    public static void deleteTexture(int textureId) {
        if (-1 == textureId) {
            return;
        }
        int[] texture = new int[]{textureId};
        GlWrapper.glDeleteTextures(1, texture, 0);
        Log.d("OpenGlUtils","delete textureId " + textureId);
    }


    /**
     * Gives an existing textureId empty RGBA storage of width x height (null data) and attaches it
     * as colour attachment 0 of an existing frameBuffer, so drawing into that framebuffer fills
     * the texture. The caller must generate both ids first.
     */
    public static void createFramebufferTexture(int frameBuffer, int textureId, int width, int height) {
        bindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GlWrapper.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GlWrapper.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GlWrapper.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GlWrapper.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        // Unbinds the texture and the framebuffer, so later GL calls neither alter this texture
        // nor draw into the framebuffer by accident.
        bindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlWrapper.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }


    /**
     * Returns the current EGL context's native handle only in debug builds on API 21 or later,
     * where getNativeHandle exists; otherwise 0.
     */
    public static long getContextHandle() {
        if (DebugFlags.isDebug) {
            if (Build.VERSION.SDK_INT >= 21) {
                return EGL14.eglGetCurrentContext().getNativeHandle();
            }
            return 0;
        }
        return 0;
    }

    public static void bindTexture(int target, int texture) {
        GlWrapper.glBindTexture(target, texture);
        // checkGlError drains the whole error queue, so errors from earlier unchecked calls are
        // reported here under this bind's label too.
        if (DebugFlags.isDebug) {
            checkGlError("bindTexture id " + texture + " ");
        }
    }

    /**
     * Checks to see if a GLES error has been raised.
     */
    public static void checkGlError(String op) {
        int error;
        // glGetError returns one recorded error per call, so the loop runs until GL_NO_ERROR to
        // clear every flag.
        while ((error = GlWrapper.glGetError()) != GLES20.GL_NO_ERROR) {

            Log.e("OpenGlUtils", op + ": glError " + GLUtils.getEGLErrorString(error) + " stack: \n" + StackTraceUtils.getStackTrace(true));
            logContext();
        }
    }

    static void logContext() {
        if (DebugFlags.isDebug) {
            // EGL14 needs API 17.
            if (Build.VERSION.SDK_INT >= 17) {
                Log.d("OpenGlUtils", "context: " + EGL14.eglGetCurrentContext());
            }
        }
    }

    /**
     * Returns a new external OES texture with no storage allocated. External textures take no
     * mipmaps, so only nearest or linear filters and edge clamping are set, and the texture is
     * unbound before returning.
     */
    public static int createOesTexture() {
        int[] tex = new int[1];
        GlWrapper.glGenTextures(1, tex, 0);
        GlWrapper.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
        GlWrapper.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST);
        GlWrapper.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GlWrapper.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GlWrapper.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GlWrapper.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return tex[0];
    }

    /**
     * Reads the GLES version the device declares; reqGlEsVersion keeps the major version in the
     * high 16 bits, so 0x30000 is 3.0 and a 2.0 device (0x20000) returns false. A missing context,
     * service or configuration also yields false.
     */
    public static boolean supportsGles30() {
        Context context = AppContextProvider.getAppContext();
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        ConfigurationInfo configurationInfo = am.getDeviceConfigurationInfo();
        if (configurationInfo == null) {
            return false;
        }
        return configurationInfo.reqGlEsVersion >= 0x30000;
    }
}
