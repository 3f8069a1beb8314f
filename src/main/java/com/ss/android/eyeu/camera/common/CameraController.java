package com.ss.android.eyeu.camera.common;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.bytedance.article.common.utility.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the device camera for CameraScreen: the preview is drawn into the screen's GLSurfaceView,
 * switchCamera turns between the back and the front camera, and takePicture saves a still as a
 * JPEG file in the app's cache and hands back its path (null when there is no camera).
 */
public class CameraController {
    private static final String TAG = "CameraController";

    public interface PictureCallback {
        void onPictureTaken(String imagePath);
    }

    private final Activity activity;
    private final GLSurfaceView surfaceView;
    private Camera camera;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private SurfaceTexture previewTexture;

    public CameraController(Activity activity, GLSurfaceView surfaceView) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(new PreviewRenderer());
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void start() {
        surfaceView.onResume();
        openCamera();
    }

    public void stop() {
        closeCamera();
        surfaceView.onPause();
    }

    public void release() {
        stop();
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }

    public void switchCamera() {
        facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        closeCamera();
        openCamera();
    }

    public void takePicture(final PictureCallback callback) {
        if (camera == null) {
            callback.onPictureTaken(null);
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                String path = save(data);
                if (camera != null) {
                    camera.startPreview();
                }
                callback.onPictureTaken(path);
            }
        });
    }

    private String save(byte[] jpeg) {
        File dir = new File(activity.getCacheDir(), "camera");
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.e(TAG, "save picture failed: " + e);
            return null;
        }
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                camera = Camera.open(id);
                startPreview();
                return;
            }
        }
    }

    private void startPreview() {
        if (camera == null || previewTexture == null) {
            return;
        }
        try {
            camera.setPreviewTexture(previewTexture);
            camera.startPreview();
        } catch (IOException e) {
            Logger.e(TAG, "preview failed: " + e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Draws each camera frame, taken through an external OES texture, over the whole surface. */
    private class PreviewRenderer implements GLSurfaceView.Renderer {
        private static final String VERTEX = "attribute vec4 aPos; attribute vec2 aTex; varying vec2 vTex;"
                + " uniform mat4 uTexMatrix;"
                + " void main() { gl_Position = aPos; vTex = (uTexMatrix * vec4(aTex, 0.0, 1.0)).xy; }";
        private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float; varying vec2 vTex; uniform samplerExternalOES uTexture;"
                + " void main() { gl_FragColor = texture2D(uTexture, vTex); }";
        private final FloatBuffer quad = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .put(new float[]{-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1});
        private final float[] texMatrix = new float[16];
        private int program;
        private int texture;
        private SurfaceTexture current;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            texture = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
            GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
            GLES20.glLinkProgram(program);
            final SurfaceTexture surfaceTexture = new SurfaceTexture(texture);
            current = surfaceTexture;
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture st) {
                    surfaceView.requestRender();
                }
            });
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SurfaceTexture old = previewTexture;
                    previewTexture = surfaceTexture;
                    startPreview();
                    if (old != null && old != surfaceTexture) {
                        old.release();
                    }
                }
            });
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            SurfaceTexture st = previewTexture;
            if (st == null || st != current) {
                return;
            }
            st.updateTexImage();
            st.getTransformMatrix(texMatrix);
            GLES20.glUseProgram(program);
            int pos = GLES20.glGetAttribLocation(program, "aPos");
            int tex = GLES20.glGetAttribLocation(program, "aTex");
            quad.position(0);
            GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
            quad.position(2);
            GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
            GLES20.glEnableVertexAttribArray(pos);
            GLES20.glEnableVertexAttribArray(tex);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        private int shader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }
    }
}
