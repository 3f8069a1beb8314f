package com.ss.android.eyeu.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.article.common.utility.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * Drives the device camera for CameraFragment. Frames are handed on as tightly packed RGBA rows of
 * the 9:16 frame across the preview surface's width, turned upright and scaled to cover it, as the
 * renderer draws them:
 * a photo from the camera's picture, recording buffers from its preview. The effect engine that
 * would draw the chosen mask into them is not here: setMask keeps the mask and reports it loaded,
 * and no trigger conditions are known.
 */
public class CameraController {
    private static final String TAG = "CameraController";

    public interface ReadyListener {
        void onReady();
    }

    public interface FrameListener {
        void onFrame(ByteBuffer frame, int previewWidth, int previewHeight);
    }

    public interface BufferListener {
        void onBuffer(ByteBuffer buffer);
    }

    public interface MaskListener {
        void onMaskLoaded();
    }

    private final Context context;
    private final ReadyListener readyListener;
    private final GLSurfaceView surfaceView;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SurfaceTexture previewTexture = new SurfaceTexture(0);
    private Camera camera;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int orientation;
    private volatile BufferListener bufferListener;
    private Bitmap lastFrame;

    public CameraController(Context context, ReadyListener readyListener, GLSurfaceView surfaceView) {
        this.context = context;
        this.readyListener = readyListener;
        this.surfaceView = surfaceView;
    }

    public void onResume() {
        openCamera();
    }

    public void onPause() {
        closeCamera();
    }

    public void release() {
        closeCamera();
        previewTexture.release();
    }

    public boolean isFrontCamera() {
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void switchCamera() {
        facing = isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        closeCamera();
        openCamera();
    }

    public Camera getCamera() {
        return camera;
    }

    /** the last frame handed on, or null before the first */
    public Bitmap getPreviewBitmap() {
        return lastFrame;
    }

    public int getPreviewWidth() {
        int width = surfaceView.getWidth();
        return width > 0 ? width : context.getResources().getDisplayMetrics().widthPixels;
    }

    /** the renderer draws a 9:16 frame across the surface's width */
    public int getPreviewHeight() {
        return getPreviewWidth() * 16 / 9;
    }

    public void setFlashEnabled(boolean enabled) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        String mode = enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /** Takes a picture and hands it on as one frame; nothing is handed on without a camera. */
    public void capturePhoto(final FrameListener listener) {
        if (camera == null) {
            Logger.e(TAG, "capturePhoto: no camera");
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (picture == null) {
                    Logger.e(TAG, "capturePhoto: no picture");
                    return;
                }
                int width = picture.getWidth(), height = picture.getHeight();
                int[] pixels = new int[width * height];
                picture.getPixels(pixels, 0, width, 0, 0, width, height);
                picture.recycle();
                if (camera != null) {
                    camera.startPreview();
                }
                listener.onFrame(frame(pixels, width, height), getPreviewWidth(), getPreviewHeight());
            }
        });
    }

    /** Hands each preview frame to the listener until stopCapture. */
    public void setBufferListener(BufferListener listener) {
        bufferListener = listener;
    }

    public void stopCapture() {
        bufferListener = null;
    }

    public void setMask(MaskItem mask, MaskListener listener) {
        listener.onMaskLoaded();
    }

    public int getTriggerConditions() {
        return 0;
    }

    /** Focuses on the point of the surface; false without a camera. */
    public boolean focusAt(float x, float y) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            int fx = (int) (x / getPreviewWidth() * 2000 - 1000), fy = (int) (y / getPreviewHeight() * 2000 - 1000);
            Rect area = new Rect(Math.max(-1000, fx - 100), Math.max(-1000, fy - 100), Math.min(1000, fx + 100), Math.min(1000, fy + 100));
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            camera.setParameters(parameters);
        }
        try {
            camera.autoFocus(null);
        } catch (RuntimeException e) {
            Logger.e(TAG, "focus failed: " + e);
        }
        return true;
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
                orientation = info.orientation;
                break;
            }
        }
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(previewTexture);
        } catch (IOException e) {
            Logger.e(TAG, "preview failed: " + e);
        }
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera taken) {
                BufferListener listener = bufferListener;
                if (listener != null && data != null) {
                    Camera.Size size = taken.getParameters().getPreviewSize();
                    listener.onBuffer(frame(nv21ToArgb(data, size.width, size.height), size.width, size.height));
                }
            }
        });
        camera.startPreview();
        main.post(new Runnable() {
            @Override
            public void run() {
                readyListener.onReady();
            }
        });
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The picture of the sensor turned upright (the camera's orientation; the front one mirrored)
     * and scaled to cover the surface, centred, as RGBA rows of the surface's width.
     */
    private ByteBuffer frame(int[] argb, int width, int height) {
        int outW = getPreviewWidth(), outH = getPreviewHeight();
        boolean turned = orientation % 180 != 0;
        int upW = turned ? height : width, upH = turned ? width : height;
        float scale = Math.max((float) outW / upW, (float) outH / upH);
        ByteBuffer out = ByteBuffer.allocate(outW * outH * 4);
        int[] row = new int[outW];
        for (int y = 0; y < outH; y++) {
            for (int x = 0; x < outW; x++) {
                int u = Math.min(upW - 1, Math.max(0, (int) ((x - outW / 2f) / scale + upW / 2f)));
                int v = Math.min(upH - 1, Math.max(0, (int) ((y - outH / 2f) / scale + upH / 2f)));
                if (isFrontCamera()) {
                    u = upW - 1 - u;
                }
                int sx, sy;
                switch (orientation) {
                    case 90: sx = v; sy = height - 1 - u; break;
                    case 180: sx = width - 1 - u; sy = height - 1 - v; break;
                    case 270: sx = width - 1 - v; sy = u; break;
                    default: sx = u; sy = v; break;
                }
                int c = argb[sy * width + sx];
                out.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
                row[x] = c;
            }
            if (y == 0) {
                lastFrame = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
            }
            lastFrame.setPixels(row, 0, outW, 0, y, outW, 1);
        }
        out.position(0);
        return out;
    }

    private static int[] nv21ToArgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = (nv21[y * width + x] & 0xff) - 16;
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                float l = 1.164f * Math.max(0, luma);
                int r = clamp(l + 1.596f * v), g = clamp(l - 0.813f * v - 0.391f * u), b = clamp(l + 2.018f * u);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }
}
