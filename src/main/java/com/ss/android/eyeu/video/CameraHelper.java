/*
 * Wraps the legacy android.hardware.Camera API for recording: opening a camera by facing,
 * switching cameras, configuring and starting the preview, setting display orientation, and
 * turning a touch point into a focus area. State is shared through public fields. cameraId is set
 * whenever a camera is opened, and setCameraDisplayOrientation reads it during startPreview.
 * previewWidth and previewHeight are written by choosePreviewSize and then used for the preview
 * size, the frame buffer size and later switches. Both listeners should be set before
 * startPreview, since size and rotation are reported through them and the size fields only change
 * while a size listener is present.
 */
package com.ss.android.eyeu.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bytedance.article.common.utility.DimenUtils;
import com.bytedance.article.common.utility.Logger;
import com.ss.android.eyeu.video.geometry.RectTransform;

import java.util.Iterator;
import java.util.List;

public class CameraHelper {


    /**
     * Both stay 0 until choosePreviewSize runs with a size listener set.
     */
    public int previewWidth;
    public int previewHeight;

    private RotationListener rotationListener;
    private PreviewSizeListener sizeListener;
    /**
     * Index of the camera last opened here; it stays 0 until a camera is opened by facing or
     * switched.
     */
    public int cameraId = 0;

    public void setRotationListener(RotationListener rotationListener) {
        this.rotationListener = rotationListener;
    }

    public void setSizeListener(PreviewSizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    /**
     * The preview callback is cleared and the preview stopped before release; a null camera is
     * ignored.
     */
    public void releaseCamera(Camera mCamera) {
        if (mCamera != null)
        {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
        }
    }

    /**
     * wantFacing 1 picks the first camera whose facing is 1, the front value of CameraInfo, and
     * any other value picks the first back camera. On a match the old camera is released before
     * the new one is opened and previewed at the current previewWidth and previewHeight. With no
     * match the passed camera is returned untouched.
     */
    public Camera switchCamera(Context context, Camera mCamera, SurfaceTexture mSurfaceTexture, SurfaceHolder mSurfaceHolder, int wantFacing, Camera.PreviewCallback previewCallback) {
        Camera.CameraInfo  info = new Camera.CameraInfo();
        int cameraNum = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraNum; i++)
        {
            Camera.getCameraInfo(i, info);
            if (wantFacing == 1) {
                if (info.facing == 1) {
                    releaseCamera(mCamera);
                    mCamera = Camera.open(i);
                    cameraId = i;
                    startPreview(context, mCamera, mSurfaceTexture, mSurfaceHolder, previewWidth, previewHeight, previewCallback);
                    break;
                }
            } else {
                if (info.facing == 0) {
                    releaseCamera(mCamera);
                    mCamera = Camera.open(i);
                    cameraId = i;
                    startPreview(context, mCamera, mSurfaceTexture, mSurfaceHolder, previewWidth, previewHeight, previewCallback);
                    break;
                }
            }

        }
        return mCamera;
    }

    public void startPreview(Context context, Camera mCamera, SurfaceTexture mSurfaceTexture, SurfaceHolder mSurfaceHolder, int viewWidth, int viewHeight, Camera.PreviewCallback previewCallback)
    {
        try {

            // This runs before the null check and needs the context to be an Activity; any
            // exception, including a failed cast, is printed and the preview is not started.
            setCameraDisplayOrientation((Activity) context, cameraId, mCamera);

            if (mCamera != null) {

                List<Camera.Size> previewSizes = mCamera.getParameters().getSupportedPreviewSizes();

                for (Camera.Size size : previewSizes) {
                    Log.e("jdoe", size.width + " " + size.height);
                }

                // This updates previewWidth and previewHeight only when a size listener is set;
                // otherwise the next lines use values from an earlier call.
                choosePreviewSize(previewSizes);
                mCamera.setPreviewTexture(mSurfaceTexture);

                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPreviewSize(previewWidth, previewHeight);
                parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                if (parameters.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                parameters.setPreviewFormat(ImageFormat.NV21);
                mCamera.setParameters(parameters);
                int sup_preview_fps = parameters.getPreviewFrameRate();
                List<Camera.Size> sup_preview_size = parameters.getSupportedPreviewSizes();
                Log.i("ab-videoRecord", "sup preview fps : " + sup_preview_fps);
                // NV21 holds 12 bits per pixel, hence width times height times 3/2, for example
                // 1280 * 720 * 3 / 2 = 1,382,400 bytes.
                final int buffersize = previewWidth * previewHeight * 3 / 2;
                addPreviewBuffers(mCamera, previewCallback, buffersize);
                mCamera.startPreview();


            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Scans camera indices in order and opens the first whose facing matches; if none match, idx
     * ends equal to the count and null is returned. Camera.open throws a RuntimeException when the
     * camera cannot be opened, and this is caught and turned into a null result with cameraId
     * unchanged.
     */
    public Camera openCameraByFacing(int facing) {
        Camera mCamera = null;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraNums = Camera.getNumberOfCameras();
        int idx = 0;
        while (idx < cameraNums) {
            Camera.getCameraInfo(idx, info);
            if (info.facing == facing) {
                break;
            }
            idx++;
        }

        if (idx < cameraNums) {

            try {
                mCamera = Camera.open(idx);

                if (mCamera != null) {
                    Camera.Parameters params = mCamera.getParameters();
                    mCamera.setParameters(params);
                }

                cameraId = idx;
            } catch (RuntimeException e) {
                // Camera failed to open
                Log.e("Your_TAG", "Camera failed to open: " + e.getLocalizedMessage());

                if (mCamera != null) {
                    try {
                        mCamera.release();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                mCamera = null;
            } catch (Exception x) {
                x.printStackTrace();
                mCamera = null;
            }
        }
        return mCamera;
    }

    public Camera openFrontCamera() {
        return openCameraByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public Camera openBackCamera() {
        return openCameraByFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public void setCameraDisplayOrientation(Activity activity, int id, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation)
        {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        Logger.e("jdoe", "rotation=" + degrees);
        int result;
        // Example: a front camera with orientation 270 on a display rotated 90 gives (270 + 90) %
        // 360 = 0, then (360 - 0) % 360 = 0; at rotation 0 it gives 270, mirrored to 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            // compensate the mirror
            result = (360 - result) % 360;
        } else {
            // Adding 360 keeps the value non-negative; a back camera with orientation 90 at
            // rotation 270 gives (90 - 270 + 360) % 360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }

        camera.setDisplayOrientation(result);

        if (rotationListener != null)
        {
            Logger.e("jdoe", "摄像头偏转角度: " + result);
            rotationListener.onRotationChanged(result);
        }
        else
        {
            Logger.e("jdoe", "找不到摄像头偏转角度的回调!!!!!!!!!!!!!");
        }
    }

    // Prefers 1280x720; otherwise takes the first 16:9 size with the largest height
    private void choosePreviewSize(List<Camera.Size> previewSizes)
    {
        // A null list leaves the size fields untouched and calls no listener.
        if (previewSizes == null)
        {
            return;
        }
        int chosenHeight = -1;
        int chosenWidth = -1;
        int optWidth = -1;
        int optHeight = -1;
        for (final Iterator<Camera.Size> iterator = previewSizes.iterator(); iterator.hasNext(); )
        {
            final Camera.Size size = iterator.next();
            final int width = size.width;
            final int height = size.height;

            // Remember the first supported size as the fallback when no 16:9 size exists.
            if (optWidth == -1)
            {
                optWidth = width;
                optHeight = height;
            }

            // An exact 1280x720 ends the scan and replaces any 16:9 size found earlier, so it wins
            // wherever it appears in the list.
            if (width == 1280 && height == 720)
            {
                chosenHeight = height;
                chosenWidth = width;
                break;
            }

            // A size counts as 16:9 when width*9 and height*16 differ by less than 32. So
            // 1920x1080 (difference 0) and 854x480 (difference 6) pass, but 640x480 (difference
            // 1920) does not.
            if (Math.abs(width * 9 - height * 16) >= 32)
                continue;

            // Only a strictly taller 16:9 size replaces the current choice, so among equal heights
            // the earliest one stays.
            if (chosenHeight >= height)
                continue;

            chosenWidth = width;
            chosenHeight = height;

        }

        if (chosenHeight != -1)
        {
            // Without a size listener the chosen size is dropped and the fields keep their
            // previous values.
            if (sizeListener != null)
            {
                sizeListener.onPreviewSizeChosen(chosenWidth, chosenHeight);
                previewWidth = chosenWidth;
                previewHeight = chosenHeight;
            }
            return;
        }

        // Reached when no 16:9 size exists, so the listener and fields get the first supported size.
        if (sizeListener != null)
        {
            sizeListener.onPreviewSizeChosen(optWidth, optHeight);
            previewWidth = optWidth;
            previewHeight = optHeight;
        }
    }
    private void addPreviewBuffers(Camera camera, Camera.PreviewCallback callback, int bufferSize) {
        camera.setPreviewCallbackWithBuffer(callback);
        // The bound is inclusive, so four buffers are queued; with setPreviewCallbackWithBuffer, a
        // frame that arrives when no queued buffer is left is dropped.
        for (int i = 0, size = 3; i <= size; i++) {
            camera.addCallbackBuffer(new byte[bufferSize]);
        }
    }

    /**
     * 本函数根据检测的坐标生成对焦区域
     * @param previewOrientation 预览偏转角度
     */
    public Rect calculateFocusArea(Context context, SurfaceView surfaceView, float xMovement, float yMovement, float scaling, int previewOrientation) {
        //得到对焦区域的大小 60dp
        int focusAreaSize = Float.valueOf(DimenUtils.dipToPx(context,60.0f) * scaling).intValue();
        //计算中心坐标,获取父容器的实际大小
        int centerX = (int) (xMovement * 2000.0F / surfaceView.getWidth()) - 1000;
        // Touch coordinates are mapped from view pixels to the -1000..1000 area space. For
        // example, x = 540 on a 1080-pixel-wide view gives 540 * 2000 / 1080 - 1000 = 0, the
        // center; y is mapped the same way against the height.
        int centerY = (int) (yMovement * 2000.0F / surfaceView.getHeight()) - 1000;
        //-1000 -- 1000
        //考虑到区域可能会超出界限,需要修正一下
        //取出每个对角线左边
        int left = clamp(centerX - focusAreaSize / 2, -1000, 1000);
        // Left and top are clamped before the size is added. So near the left or top edge the
        // square shifts inward, while near the right or bottom edge it is cut short at 1000.
        int top = clamp(centerY - focusAreaSize / 2, -1000, 1000);
        RectF rectF = new RectF(left, top, clampFocusCoordinate(left + focusAreaSize),
                clampFocusCoordinate(top + focusAreaSize));
        Logger.e("jdoe", rectF.toString());

        // 进行坐标变换
        Rect result = new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
        RectTransform.transformRects(previewOrientation, new Rect(-1000,
                -1000, 1000, 1000), result);

        // Each edge of the transformed rect is shifted down by 1000 and clamped again, so every
        // side of the returned area lies within -1000..1000, the range Camera.Area uses.
        Rect area = new Rect(result.left - 1000,
                result.top - 1000,
                result.right - 1000,
                result.bottom - 1000);
        area.left = clampFocusCoordinate(area.left);
        area.right = clampFocusCoordinate(area.right);
        area.top = clampFocusCoordinate(area.top);
        area.bottom = clampFocusCoordinate(area.bottom);
        return area;
    }

    /**
     * 返回限制在最小值和最大值之间的值
     *
     * @param x         这个值需要调整边界.
     * @param min       最小可返回的值.
     * @param max       最大可返回的值.
     */
    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Restricts a value to the -1000..1000 range used by every focus-area coordinate here.
     */
    private static int clampFocusCoordinate(int coordinate) {
        return clamp(coordinate, -1000, 1000);
    }
}
